/*
 * Runs a full-screen camera screen that previews through a GPUImage filter chain, adds digital
 * zoom and exposure on top of hardware zoom, and captures filtered photos and videos. onCreate
 * binds the views, wires the controls and restores the saved zoom, exposure, focus and compass
 * settings. onResume opens the camera through CameraLoader, builds the filter chain and starts the
 * accelerometer and the focus timer; onPause tears these down and saves the settings. Capture and
 * recording wait for a stored delay and pass through permission checks whose results call capture
 * or toggleRecording again. Accelerometer motion marks focus as needed, and a half-second timer
 * runs autofocus once the device has been still for over a second.
 */
package com.example.amir.ncmpav;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.amir.ncmpav.utils.AttitudeIndicator;
import com.example.amir.ncmpav.utils.CameraLoader;
import com.example.amir.ncmpav.utils.FileManager;
import com.example.amir.ncmpav.utils.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import com.example.amir.ncmpav.utils.GPUImageThermalFilter;
import com.example.amir.ncmpav.utils.Helper;
import com.example.amir.ncmpav.utils.Orientation;
import com.example.amir.ncmpav.utils.UserDefaults;
import com.example.amir.ncmpav.utils.Utl;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener, SensorListener.OnValueChangedListener, Orientation.Listener {
    /**
     * Brightness slider; its left value, read as 0..100, becomes the window brightness and, when a
     * drag ends, the system brightness setting.
     */
    RangeSeekBar seek_bright;
    /**
     * Upper clamp for exposureTo; the lower clamp of -2 is written inline there, so the full range
     * is -2..5.
     */
    private static final float TOTAL_EXP = 5.0f;
    /**
     * Upper clamp for zoomTo. Hardware zoom covers what the camera reports and the transform
     * filter scales the image for the rest.
     */
    private static final float TOTAL_ZOOM = 45.0f;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    private View layInfo;
    private RelativeLayout layRoot;
    private TextView txtZoom;
    private TextView txtZoomHint;
    private TextView txtExpPercent;
    private TextView txtAmp;
    private ImageView focusButton;
    private ImageView btnTimer;
    private ImageView btnFlash;
    private ImageView btnSwitchCamera;
    private ImageView btnCapture;
    private ImageView btnRecord;
    private CircleImageView imgGallery;
    private ImageView btnEffect;
    private ImageView btnthermalEffect;
    private ImageView btnwater;
    private ToggleButton compassButton;
    public  RelativeLayout bottomBar;
    ImageView btnRefresh;
    ImageView btnAmpMinus;
    ImageView btnAmpPlus;
    ImageView btnZoomMinus;
    ImageView btnZoomPlus;
    TextView thermalA;
    boolean thermalHidden = false;
    TextView thermalB;
    TextView thermalColor;
    TextView normal;
    TextView filtx;
    LinearLayout thermalLayout;
    public float bottomBarY = 0;
    private TextView txtInfo;
    int checkFilterNum = 0;
    /**
     * Value applied to exposureFilter, saved and restored through UserDefaults under "currentExp".
     */
    private float currentExp = 0.0f;
    /**
     * Digital scale factor for the transform filter. zoomTo first sets it to currentZoom, then
     * updateZoom replaces it with whatever the hardware zoom leaves over.
     */
    private float currentScale = 1f;
    /**
     * Requested total zoom, kept between 1 and TOTAL_ZOOM by zoomTo.
     */
    private float currentZoom = 1f;
    private AttitudeIndicator mAttitudeIndicator;
    private SensorListener mSensorListener;
    public TextView txtDuration;
    public long duration = 0;
    private TextView tv_time;
    private Timer timer;
    private Timer timerVideo;
    private TimerTask tTask;
    /**
     * Hides the focus indicator. It is posted one second after a focus result and removed when a
     * new touch focus begins.
     */
    public Handler focusHandler = new Handler();
    public Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Adjusters built around the exposure filter and the saturation filter each time a chain is
     * rebuilt.
     */
    GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    GPUImageFilterTools.FilterAdjuster mFilterAdjusterColor;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageTransformFilter scaleFilter;
    private GPUImageMonochromeFilter monochromeFilter;
    private GPUImageSaturationFilter saturationFilter;
    public ImageView imgFocus;
    private ImageView imgTarget;
    public GPUImageView mGPUImageView;
    private CameraLoader cameraLoader;
    private boolean isFlashOn;
    private boolean hasFlash;
    private boolean compassEnabled;
    /**
     * True between ACTION_DOWN and ACTION_UP on a zoom or amp button; touchedView keeps repeating
     * while it stays true.
     */
    boolean isPressed = false;
    boolean attitudeHidden = true;
    /**
     * Cycles 0..3 on each effect-button press and is saved under "currentEffect".
     */
    private int currentEffect;
    public boolean isRecording;
    public boolean autoFocusEnabled;
    /**
     * Last stage of every filter chain, so a recording gets the frames after all earlier filters
     * have run. Each chain rebuild replaces it.
     */
    private GPUImageMovieWriter mMovieWriter;
    private OrientationEventListener myOrientationEventListener;
    private boolean mIsRecording = false;
    private File recordFile;
    public ImageView imgAnim;
    public View viewAnim;
    private Orientation mOrientation;
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private boolean mInitialized;
    public long lastNeedFocus;
    public boolean needFocus;
    ImageView bgDuration;
    /**
     * Drawable ids for four light states, indexed 0..3 as white, red, green and yellow.
     */
    private int[] offLights = new int[4];
    private int[] onLights = new int[4];
    /**
     * Set by myOrientationEventListener to 0, 90 or 270 from the device's rotation.
     */
    public int screenDegree = 0;
    private int screenWidth;
    private int screenHeight;
    LinearLayout mybottom;
    /**
     * Brightness value. It starts as the raw system setting (0..255, or -1 when unreadable) and
     * becomes 0..1 once the slider moves.
     */
    private float BackLightValue;
    private int xVal;
    private int DURESION;
    /**
     * Path of the newest photo or video, set by displayImage and read when the gallery thumbnail
     * is tapped; it is static, so it outlives this activity instance.
     */
    public static String myLastPath;
    String mytype;

    /**
     * Orientation callbacks that feed the attitude indicator run only while the activity is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        mOrientation.startListening(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mOrientation.stopListening();
    }

    /**
     * timerVideo is created in onCreate, so cancelling it here stops any duration task still
     * scheduled on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timerVideo.cancel();
    }

    /**
     * Clears the background and sets white text on all five white-balance labels, then marks the
     * chosen one with the pressed drawable and red text, so exactly one stays highlighted.
     */
    public void SelectedThermal(TextView view) {
        thermalA.setBackgroundColor(Color.TRANSPARENT);
        thermalB.setBackgroundColor(Color.TRANSPARENT);
        thermalColor.setBackgroundColor(Color.TRANSPARENT);
        normal.setBackgroundColor(Color.TRANSPARENT);
        filtx.setBackgroundColor(Color.TRANSPARENT);

        thermalA.setTextColor(Color.WHITE);
        thermalB.setTextColor(Color.WHITE);
        thermalColor.setTextColor(Color.WHITE);
        normal.setTextColor(Color.WHITE);
        filtx.setTextColor(Color.WHITE);

        view.setBackgroundResource(R.drawable.thermal_press_square);
        view.setTextColor(Color.parseColor("#FF0000"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in order: window flags, layout, the image loader, view lookup and screen
        // size, then listeners. Listeners use the fields that init() fills, so init() must run
        // first.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        // The universal image loader must be initialised before displayImage uses it to load the
        // gallery thumbnail.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);

        init();
        // screenWidth and screenHeight are set here, before onResume sizes the GPU view and
        // recording uses them.
        initScreenSize();

        focusButton.setOnClickListener(this);
        btnEffect.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        findViewById(R.id.btnZoomPlus).setOnTouchListener(touchListener);
        findViewById(R.id.btnZoomMinus).setOnTouchListener(touchListener);
        findViewById(R.id.btnAmpPlus).setOnTouchListener(touchListener);
        findViewById(R.id.btnAmpMinus).setOnTouchListener(touchListener);

        btnwater = findViewById(R.id.btnwater);
        btnTimer = findViewById(R.id.btnTimer);
        tv_time = findViewById(R.id.tv_time);
        tv_time.setText("");

        // Orientation drives onOrientationChanged and SensorListener drives the compass callbacks,
        // both handled by this activity.
        mOrientation = new Orientation(this);
        mAttitudeIndicator = findViewById(R.id.attitude_indicator);
        mSensorListener = new SensorListener(this);
        mSensorListener.setOnValueChangedListener(this);

        cameraLoader = new CameraLoader(this);

        btnSwitchCamera.setOnClickListener(this);
        // With fewer than two cameras the switch button is hidden but still clickable in code.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }


        // Runs the btnSwitchCamera branch of onClick at startup; it does nothing unless
        // getCamera() already returns a camera.
        btnSwitchCamera.performClick();

        btnwater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // attitudeHidden tells whether the attitude indicator is hidden; each click flips it.
                if (attitudeHidden) {
                    mAttitudeIndicator.setVisibility(View.VISIBLE);
                    attitudeHidden = false;

                } else {
                    mAttitudeIndicator.setVisibility(View.GONE);
                    attitudeHidden = true;
                }


            }
        });
        // Opens a dialog that stores the self-timer delay in milliseconds (0, 3000, 5000, 10000 or
        // 15000). capture and toggleRecording later read it as their post delay and as the
        // countdown start.
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The window background is made transparent and the title removed before
                // setContentView, so only the dialog_timer layout shows.
                final Dialog dialog = new Dialog(CameraActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_timer);

                TextView btn0s = dialog.findViewById(R.id.btn0s);
                TextView btn3s = dialog.findViewById(R.id.btn3s);
                TextView btn5s = dialog.findViewById(R.id.btn5s);
                TextView btn10s = dialog.findViewById(R.id.btn10s);
                TextView btn15s = dialog.findViewById(R.id.btn15s);

                LinearLayout poplay = dialog.findViewById(R.id.poplay);

                // Each view is passed to Utl.SetUILinear with a fixed width and height pair, so
                // the popup and its five buttons share one size pattern.
                Utl.SetUILinear(CameraActivity.this, poplay, 888, 1101);
                Utl.SetUILinear(CameraActivity.this, btn0s, 526, 142);
                Utl.SetUILinear(CameraActivity.this, btn3s, 526, 142);
                Utl.SetUILinear(CameraActivity.this, btn10s, 526, 142);
                Utl.SetUILinear(CameraActivity.this, btn5s, 526, 142);
                Utl.SetUILinear(CameraActivity.this, btn15s, 526, 142);

                btn0s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Helper.save_INT(CameraActivity.this, "Dora", 0);

                    }
                });
                btn3s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Helper.save_INT(CameraActivity.this, "Dora", 3000);


                    }
                });
                btn5s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Helper.save_INT(CameraActivity.this, "Dora", 5000);
                    }
                });
                btn10s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Helper.save_INT(CameraActivity.this, "Dora", 10000);
                    }
                });
                btn15s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Helper.save_INT(CameraActivity.this, "Dora", 15000);
                    }
                });

                dialog.show();


            }
        });

        // Each click flips thermalHidden and shows or hides the row of five white-balance buttons.
        btnthermalEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thermalHidden) {
                    thermalLayout.setVisibility(View.VISIBLE);
                    thermalHidden = false;
                } else {
                    thermalLayout.setVisibility(View.INVISIBLE);
                    thermalHidden = true;
                }

            }
        });

        // Each of the five labels highlights itself and sets one white-balance mode on the camera;
        // thermalA chooses auto.
        thermalA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectedThermal(thermalA);
                if (cameraLoader != null) {
                    cameraLoader.setWhiteBalanceMode(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
            }
        });

        // Writing the brightness mode needs the write-settings grant. Any failure is printed and
        // the screen keeps its current mode.
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 if the setting is missing; it is only printed.
        int currentBLevel = 0;
        try {
            currentBLevel = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println("Current Brightness level " + currentBLevel);

        // The overload with a default returns -1 instead of throwing when the setting is absent.
        int Brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                -1);

        BackLightValue = Brightness;
        // Converts 0..255 to a percentage for the log, for example 255 / 2.55 = 100.
        double b = BackLightValue;
        b = b / 2.55;
        System.out.println("Current Brightness level 2 " + (float) b);
        // Brightness is applied to the window while dragging and written to the system setting
        // only in onStopTrackingTouch.
        seek_bright.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                // Slider value 40 becomes 0.4, the 0..1 scale that
                // WindowManager.LayoutParams.screenBrightness expects.
                BackLightValue = leftValue / 100;

                // Window attributes must be set again for the new brightness to take effect.
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = BackLightValue;
                getWindow().setAttributes(lp);


            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Persisted to the system setting only when the drag ends, scaled to 0..255, e.g.
                // 0.4 → 102.
                // Without the write-settings grant the system refuses; the window keeps its brightness.
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (BackLightValue * 255));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        });
        // thermalB chooses cloudy-daylight white balance, thermalColor daylight, normal
        // fluorescent and filtx incandescent.
        thermalB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectedThermal(thermalB);
                if (cameraLoader != null) {
                    cameraLoader.setWhiteBalanceMode(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                }
            }
        });

        thermalColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectedThermal(thermalColor);
                if (cameraLoader != null) {
                    cameraLoader.setWhiteBalanceMode(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                }
            }
        });

        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectedThermal(normal);
                if (cameraLoader != null) {
                    cameraLoader.setWhiteBalanceMode(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                }
            }
        });

        filtx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectedThermal(filtx);
                if (cameraLoader != null) {
                    cameraLoader.setWhiteBalanceMode(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                }
            }
        });

        // Turns the sensor's 0..359 degrees into screenDegree. Readings between the bands leave
        // the previous value, so the value does not flip back and forth near a boundary.
        myOrientationEventListener = new OrientationEventListener(CameraActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                // No reading arrives when the device lies flat, so screenDegree keeps its last
                // value.
                if (orientation == ORIENTATION_UNKNOWN) return;
                // 340..359 and 0..19 fall to the else branch and give 0. 70..109 gives 90,
                // 160..199 gives 0 and 250..289 gives 270. For example, 45 changes nothing.
                if (orientation < 340 && orientation >= 20) {
                    if (orientation >= 70 && orientation < 110) {
                        screenDegree = 90;

                    } else if (orientation >= 160 && orientation < 200) {
                        screenDegree = 0;

                    } else if (orientation >= 250 && orientation < 290) {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;

                }


            }
        };


        // Read once. The flash button shows a toast and does nothing when this is false.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);



        // Recording uses GPUImageMovieWriter, so the record button is hidden on versions below
        // JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            btnRecord.setVisibility(View.GONE);

        // One Timer serves every recording. startVideoTimer and stopVideoTimer cancel only the
        // task; onDestroy cancels this Timer.
        timerVideo = new Timer();

        // These defaults are used on first launch: zoom and scale 1, exposure 0, autofocus and
        // compass on, effect 0.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);
        currentExp = UserDefaults.getFloat(this, "currentExp", 0);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);
        currentEffect = UserDefaults.getInt(this, "currentEffect", 0);

        // The camera's own saved settings are restored before the buttons mirror the flags.
        cameraLoader.restoreState(this);
        focusButton.setSelected(autoFocusEnabled);
        compassButton.setChecked(compassEnabled);

        updateCompassView();
        updateLights();

        // A long press shows a dialog whose message is built by fromHex from a fixed hex literal.
        findViewById(R.id.btnTurnOn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CameraActivity.this);
                alertDialog.setTitle("©");
                alertDialog.setMessage(fromHex("546869732070726f64756374206f776e657220697320224c6f6f726a222e"));
                alertDialog.setPositiveButton("OK", null);
                alertDialog.show();
                return true;
            }
        });

        // The bottom bar is rescaled only on phones, once, after its first layout, when its
        // position and height are known.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // The listener removes itself on its first call, so configBottomBar runs once per
            // activity creation.
            bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // bottomBarY keeps the first laid-out Y, so later calls scale from the
                    // original position instead of from an already shifted one.
                    if (bottomBarY == 0) {
                        bottomBarY = bottomBar.getY();
                    }
                    configBottomBar();
                }
            });
        }

        new CountDownTimer(10000, 10000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                if (NVApplication.isAnyActivityVisible()) {

                    if (isRecording) {
                    }

                }
            }
        }.start();
    }

    /**
     * Looks up every view used by the handlers and fills the two light-drawable tables. onCreate
     * calls it before any field is read.
     */
    private void init() {
        bgDuration = findViewById(R.id.bgDuration);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnAmpPlus = findViewById(R.id.btnAmpPlus);
        btnAmpMinus = findViewById(R.id.btnAmpMinus);
        btnZoomMinus = findViewById(R.id.btnZoomMinus);
        btnZoomPlus = findViewById(R.id.btnZoomPlus);
        thermalLayout=findViewById(R.id.mybottomthird);
        mybottom=findViewById(R.id.mybottom);
        thermalA=findViewById(R.id.filt1);
        thermalB=findViewById(R.id.filt2);
        thermalColor=findViewById(R.id.filt3);
        normal=findViewById(R.id.filt0);
        filtx=findViewById(R.id.filtx);
        seek_bright=findViewById(R.id.seek_bright);

        bottomBar = findViewById(R.id.bottomBar);
        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        txtZoomHint = findViewById(R.id.txtZoomHint);
        txtExpPercent = findViewById(R.id.txtExpPercent);
        txtAmp = findViewById(R.id.txtAmp);
        focusButton = findViewById(R.id.focusButton);
        btnEffect = findViewById(R.id.btnEffect);
        btnthermalEffect = findViewById(R.id.btnthermalEffect);
        compassButton = findViewById(R.id.compassButton);
        txtDuration = findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        imgGallery = findViewById(R.id.imgGallery);
        imgAnim = findViewById(R.id.imgAnim);

        imgTarget = findViewById(R.id.imgTarget);
        // Entries 0..3 follow the same colour order in both tables, so one index picks the
        // matching off and on drawable.
        offLights[0] = R.drawable.white_button;
        offLights[1] = R.drawable.red_button;
        offLights[2] = R.drawable.green_button;
        offLights[3] = R.drawable.yellow_button;

        onLights[0] = R.drawable.white_press_button;
        onLights[1] = R.drawable.red_press_button;
        onLights[2] = R.drawable.green_press_button;
        onLights[3] = R.drawable.yellow_press_button;
    }

    int displayWidth;
    int displayHeight;

    /**
     * Reads the display size, then gives each control a fixed width and height pair through
     * Utl.SetUILinear or, for children of RelativeLayouts, Utl.SetUIRelative.
     */
    private void setSize() {

        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        Utl.SetUILinear(this, btnwater, 126, 84);
        Utl.SetUILinear(this, btnTimer, 126, 84);
        Utl.SetUILinear(this, btnRefresh, 126, 84);
        Utl.SetUILinear(this, btnFlash, 126, 84);
        Utl.SetUILinear(this, btnSwitchCamera, 126, 84);

        Utl.SetUILinear(this, findViewById(R.id.mybottom), 1080, 186);
        Utl.SetUILinear(this, findViewById(R.id.mybottomsecond), 1080, 194);
        Utl.SetUILinear(this, findViewById(R.id.mybottomthird), 1080, 124);


        Utl.SetUILinear(this, findViewById(R.id.btnEffect), 136, 150);
        Utl.SetUILinear(this, findViewById(R.id.border_drwable), 130, 142);

        Utl.SetUILinear(this, findViewById(R.id.btnAmpMinus), 118, 86);
        Utl.SetUILinear(this, findViewById(R.id.btnAmpPlus), 118, 86);
        Utl.SetUILinear(this, findViewById(R.id.btnZoomMinus), 118, 86);
        Utl.SetUILinear(this, findViewById(R.id.btnZoomPlus), 118, 86);
        Utl.SetUILinear(this, findViewById(R.id.btnthermalEffect), 374, 124);
        Utl.SetUILinear(this, findViewById(R.id.focusButton), 150, 98);

        Utl.SetUILinear(this, findViewById(R.id.relativeLayout), 270, 82);

        Utl.SetUIRelative(this, findViewById(R.id.startlay), 328, 100);
        Utl.SetUIRelative(this, findViewById(R.id.endlay), 328, 100);

        Utl.SetUIRelative(this, findViewById(R.id.btnRecord), 136, 86);
        Utl.SetUIRelative(this, findViewById(R.id.btnCapture), 136, 86);

    }

    /**
     * Scales the bottom bar so its background bitmap spans the screen width, then shifts it to
     * keep it in the same place.
     */
    public void configBottomBar() {
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom);
        // Nothing is scaled when the screen width already matches the bitmap; only X is reset to
        // 0.
        if (screenWidth != bp.getWidth()) {
            // A 1440-pixel screen with a 1080-pixel bitmap gives a ratio of about 1.333.
            float ratio = screenWidth / (float) bp.getWidth();
            bottomBar.setScaleX(ratio);
            bottomBar.setScaleY(ratio);
            // Integer division; in the example, (1440 - 1080) / 2 = 180.
            bottomBar.setX((screenWidth - bp.getWidth()) / 2);
            float y = bottomBarY;
            // Half of the height gained or lost by scaling is added to Y. A 200-pixel-high bar at
            // ratio 1.333 moves down by about 33 pixels.
            float h = Math.abs((bottomBar.getHeight() * ratio - bottomBar.getHeight()) / 2);
            y = y + h;
            bottomBar.setY(y);
        } else {
            bottomBar.setX(0);
        }
    }

    /**
     * Shared by the four zoom and amp buttons. Press starts the repeat loop in touchedView and
     * release ends it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            // touchedView runs at once on press and then re-posts itself every 100 ms.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isPressed = true;
                view.setPressed(true);
                touchedView(view);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                isPressed = false;
                // Un-pressing is delayed 100 ms so even a short tap shows the pressed state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setPressed(false);
                    }
                }, 100);
            }
            return true;
        }
    };

    /**
     * Saves the same keys that onCreate reads back. onPause calls it, so settings persist across
     * restarts.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putFloat(this, "currentExp", currentExp);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        UserDefaults.putInt(this, "currentEffect", currentEffect);

        cameraLoader.saveState(this);
    }

    /**
     * Reads the string two characters at a time, each pair as one base-16 character code. The loop
     * bound drops a trailing odd digit, so a 5-digit input yields 2 characters.
     */
    public String fromHex(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    /**
     * Amount added per repeat. It grows by 0.1 on each repeat and resets to 0.1 on release.
     */
    private float step = 0.1f;

    /**
     * Applies one step to zoom or exposure and schedules itself again after 100 ms. Holding
     * zoom-plus for three ticks adds 0.1 + 0.2 + 0.3 = 0.6.
     */
    public void touchedView(final View view) {
        // This is the loop's exit: once the finger lifts, the pending call resets step and
        // schedules nothing.
        if (!isPressed) {
            step = 0.1f;
            return;
        }
        // Any other view id skips the adjustment but still schedules the repeat.
        switch (view.getId()) {
            case R.id.btnZoomPlus:
                zoomTo(currentZoom + step);
                break;
            case R.id.btnZoomMinus:
                zoomTo(currentZoom - step);
                break;
            case R.id.btnAmpPlus:
                exposureTo(currentExp + step);
                break;
            case R.id.btnAmpMinus:
                exposureTo(currentExp - step);
                break;
        }


        // repeat while the button stays pressed, accelerating the step
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                step += 0.1;
                touchedView(view);
            }
        }, 100);
    }

    /**
     * The compass target image is shown or removed to match compassEnabled; onCreate and the
     * compass button call this.
     */
    private void updateCompassView() {
        if (compassEnabled) {
            imgTarget.setVisibility(View.VISIBLE);
        } else {
            imgTarget.setVisibility(View.GONE);
        }
    }

    /**
     * Always sets monochrome intensity to 0, whatever currentEffect holds.
     */
    private void updateEffect() {
        setStandardFilter();
    }

    /**
     * Creates a fresh GPUImageView sized screenWidth by screenHeight and hands it to CameraLoader.
     * onResume calls it after onPause removed the previous one, and so do some device-specific
     * camera switches.
     */
    public void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);


        // Index 0 puts the preview under every other child of layRoot, so the controls draw on
        // top.
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(screenWidth, screenHeight));

        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // With autofocus on, touches are ignored here and focus comes from motion and
                    // the timer.
                    if (autoFocusEnabled) return false;

                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    float tx = motionEvent.getX();
                    float ty = motionEvent.getY();
                    float touchMajor = motionEvent.getTouchMajor();
                    float touchMinor = motionEvent.getTouchMinor();

                    // A rectangle centred on the touch, sized by the contact ellipse's axes, in
                    // view coordinates. The raw screen point is passed separately to place the
                    // indicator.
                    Rect touchRect = new Rect(
                            (int) (tx - touchMajor / 2),
                            (int) (ty - touchMinor / 2),
                            (int) (tx + touchMajor / 2),
                            (int) (ty + touchMinor / 2));

                    touchFocus(touchRect, new Point((int) x, (int) y));
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    // Start of flash on off events
    static AsyncFlash task;

    /**
     * Blinks the device torch on its own Camera instance from a background thread until
     * flash(false) cancels it, then releases that camera.
     */
    public static class AsyncFlash extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {

            // Opens the default camera separately from CameraLoader's camera.
            Camera cam = Camera.open();
            Camera.Parameters p = cam.getParameters();

            // The pattern grows by "01" each step, so it blinks until flash(false) cancels it.
            String pattern = "01";
            // Even positions are '0' (torch on) and odd positions '1' (torch off), each held for
            // 500 ms, so the light changes once per half second.
            for (int c = 0; c < pattern.length() && !isCancelled(); c++) {
                if (pattern.charAt(c) == '0') {
                    pattern += "01";
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                } else {
                    pattern += "01";
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        cam.setParameters(p);
                        cam.startPreview();

                    }catch (Exception e){

                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only when the loop ends, which happens after cancellation.
            cam.release();
            return null;
        }
    }


    /**
     * true starts a blink task and keeps it in the static field; false cancels that task and opens
     * the camera once more to force the flash off.
     */
    public static void flash(Boolean flash) {
        if (flash) {
            task = (AsyncFlash) new AsyncFlash().execute();

        } else {
            // With no prior flash(true), task is null, so the exception is caught and logged.
            try {
                task.cancel(true);

                Camera cam = Camera.open();
                Camera.Parameters p = cam.getParameters();

                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(p);
                cam.stopPreview();
                cam.release();

            } catch (Exception ex) {
                Log.e("HHH", ex.toString());
            }

        }
    }

    // end of flash on off events

    private void setThermalFilter(boolean update) {
        // Builds the thermal chain: false-colour map, exposure, gamma 1 (no change), then the
        // movie writer last.
        LinkedList<GPUImageFilter> filters = new LinkedList<>();

        // The static shader source is assigned before the filter is built. By average brightness
        // it blends blue to yellow below 0.5 and yellow to red above: 0.25 gives (0.5, 0.5, 0.5),
        // 0.75 gives (1, 0.5, 0).
        GPUImageThermalFilter.MONOCHROME_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    lowp vec3 tc = vec3(1.0, 0.0, 0.0);\n\n    lowp vec3 pixcol = texture2D(inputImageTexture, textureCoordinate).rgb;\n    lowp vec3 colors[3];\n    colors[0] = vec3(0.0, 0.0, 1.0);\n    colors[1] = vec3(1.0, 1.0, 0.0);\n    colors[2] = vec3(1.0, 0.0, 0.0);\n    mediump float lum = (pixcol.r + pixcol.g + pixcol.b) / 3.0;\n    int ix = (lum < 0.5)? 0:1;\n    tc = mix(colors[ix], colors[ix + 1], (lum - float(ix) * 0.5) / 0.5);\n\n    gl_FragColor = vec4(tc, 1.0);\n}";
        filters.add(new GPUImageThermalFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0f));
        filters.add(new GPUImageGammaFilter(1f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        // exposureTo and the adjuster must point at the exposure filter of the chain now in use.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        // Replacing the whole group discards the previous transform filter, but scaleFilter still
        // refers to it.
        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

        // Reapplies the stored zoom and exposure to the new filter instances.
        updateZoom();
        exposureTo(currentExp);

    }

    /**
     * Same chain as setThermalFilter, but the ramp colours come from the parameters: y1, z1 and p
     * are inserted into the shader source as text. Any exception is swallowed and the previous
     * filter stays.
     */
    private void setThermalColorFilter(boolean update, float x1, float y1, float z1, float p) {
        try {
            LinkedList<GPUImageFilter> filters = new LinkedList<>();

            // The constructor takes the arguments as y1, z1, p, x1; x1 appears only here, not in
            // the shader.
            GPUImageThermalFilter customThermal = new GPUImageThermalFilter(y1, z1, p, x1);
            // With y1 = 1, z1 = 1 and p = 1 the ramp is the same as the fixed thermal shader's:
            // blue, yellow, red.
            GPUImageThermalFilter.MONOCHROME_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    lowp vec3 tc = vec3("+y1+", "+z1+", "+p+");\n\n    lowp vec3 pixcol = texture2D(inputImageTexture, textureCoordinate).rgb;\n    lowp vec3 colors[3];\n    colors[0] = vec3(0.0, 0.0, "+p+");\n    colors[1] = vec3("+y1+", "+z1+", 0.0);\n    colors[2] = vec3("+y1+", 0.0, 0.0);\n    mediump float lum = (pixcol.r + pixcol.g + pixcol.b) / 3.0;\n    int ix = (lum < 0.5)? 0:1;\n    tc = mix(colors[ix], colors[ix + 1], (lum - float(ix) * 0.5) / 0.5);\n\n    gl_FragColor = vec4(tc, 1.0);\n}";
            customThermal = new GPUImageThermalFilter(y1, z1, p, x1);

            filters.add(customThermal);
            filters.add(exposureFilter = new GPUImageExposureFilter(0f));
            filters.add(new GPUImageGammaFilter(1f));
            filters.add(mMovieWriter = new GPUImageMovieWriter());
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

            mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
            updateZoom();
            exposureTo(currentExp);
        } catch (Exception e) {
        }

    }

    /**
     * A thermal chain followed by saturation 0, which turns its output grey.
     */
    private void setThermalBWFilter(boolean update) {
        LinkedList<GPUImageFilter> filters = new LinkedList<>();

        filters.add(new GPUImageThermalFilter());
        // Saturation 0 removes all colour; 1 would leave colour unchanged.
        filters.add(new GPUImageSaturationFilter(0.0f));
        filters.add(exposureFilter = new GPUImageExposureFilter(0f));
        filters.add(new GPUImageGammaFilter(1f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        updateZoom();
        exposureTo(currentExp);
    }

    /**
     * Builds the standard chain: transform (digital zoom), exposure, monochrome tint, then the
     * movie writer. onResume and the colour picker call it when not recording.
     */
    private void setFilters() {
        LinkedList<GPUImageFilter> filters = new LinkedList<>();
        // scaleFilter is set only here, so updateZoom changes the preview scale only while this
        // chain is in place.
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        // The saturation filter gets an adjuster but is not added to the chain.
        saturationFilter = new GPUImageSaturationFilter(1.0f);
        mFilterAdjusterColor = new GPUImageFilterTools.FilterAdjuster(saturationFilter);

        // Tinting is done through intensity and colour on this instance; setStandardFilter and the
        // colour filters all reach it.
        filters.add(monochromeFilter = new GPUImageMonochromeFilter());
        // Written last so a recording contains zoomed, exposed and tinted frames.
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        // exposureTo after this works on the new exposure filter; called before it, it would have
        // moved the old one.
        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        updateZoom();
        exposureTo(currentExp);
    }

    /**
     * Intensity 0 leaves the image untinted. Without a monochrome filter nothing changes.
     */
    private void setStandardFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(0f);

        }
    }

    /**
     * Full intensity with an RGBA colour; red is (1, 0, 0, 1).
     */
    private void setRedFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1.0f);
            monochromeFilter.setColor(new float[]{1f, 0f, 0f, 1f});
        }
    }

    private void setGreenFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1.0f);
            monochromeFilter.setColor(new float[]{0f, 1f, 0f, 1f});
        }
    }

    /**
     * The green component 0.8235294 equals 210 / 255.
     */
    private void setYellowFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1f);
            monochromeFilter.setColor(new float[]{1f, 0.8235294f, 0f, 1f});
        }
    }

    /**
     * Order of teardown: flash off, any recording finished, focus timer stopped, camera released,
     * preview removed, sensors off, settings saved. onResume rebuilds the preview view and camera
     * from scratch.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The torch is turned off while the camera is still open.
        turnOffFlash();
        if (isRecording) {
            toggleRecording();
        }

        // Stops the focus timer so no autofocus runs against a released camera.
        stopTimer();
        stopRecording();
        // The camera is released before the GPU view is paused and removed.
        cameraLoader.releaseCamera();
        // The view is removed from layRoot so onResume's initGpuImageView does not leave two
        // previews stacked.
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        // Settings are saved after every value used above has stopped changing.
        saveUserDefaults();
        //stop recording camera view

        if (mIsRecording) {
            mMovieWriter.stopRecording();
        }


    }

    /**
     * Rebuilds the preview on every resume. Without camera permission it hands off to
     * PermissionsActivity and finishes.
     */
    @Override
    public void onResume() {
        super.onResume();

        imgFocus.setVisibility(View.GONE);
        // Only PERMISSION_DENIED sends the user away; any other result continues.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        } else {

            try {
                // The GPU view must exist before openCamera, since CameraLoader was given the view
                // in initGpuImageView.
                initGpuImageView();
                cameraLoader.openCamera();
                setFilters();
                updateEffect();
                exposureTo(currentExp);
                if (myOrientationEventListener.canDetectOrientation()) {
                    myOrientationEventListener.enable();
                }

                // Focus polling and the accelerometer start after the camera is open, since both
                // lead to autoFocus calls on it.
                startTimer();
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                displayImage(false);
                FileManager.getInstance().initPhotosPaths();
            } catch (Exception e) {
                // Any failure in the sequence leaves the later steps undone; only a log line marks
                // it.
                Log.e("XXX", e.toString());
            }

        }

    }

    /**
     * Shows the newest photo from FileManager in the gallery thumbnail and stores its path in
     * myLastPath. With selected, it also fades viewAnim in over 200 ms and then makes it
     * transparent again, like a shutter flash.
     */
    public void displayImage(boolean selected) {
        // If this is null the thumbnail and myLastPath keep their previous values.
        String lastPath = FileManager.getInstance().getNewPhotoUri();

        if (lastPath != null) {
            myLastPath = lastPath;
            Log.e("XXX", "main path -" + myLastPath);

            ImageLoader.getInstance().displayImage(lastPath, imgGallery);
        }

        // Only called with true right after a capture or the end of a recording.
        if (selected) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting alpha to 0 at the end makes the animation a single blink instead of
                    // leaving the overlay shown.
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * One handler for the effect, focus, switch, flash, record, capture, gallery, refresh and
     * compass buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEffect:
                // Wraps 3 to 0, so currentEffect is always 0..3.
                currentEffect++;
                currentEffect = currentEffect % 4;
                updateLights();
                // Opens a colour wheel. Only the OK button applies the colour; selecting alone
                // does nothing.
                ColorPickerDialogBuilder
                        .with(CameraActivity.this)
                        .setTitle("Choose color")
                        .initialColor(Color.parseColor("#0F0FFF"))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {


                                // When idle, the chain is rebuilt for a fresh monochrome filter.
                                // While recording it is kept, since rebuilding would swap out the
                                // movie writer in use.
                                if (!isRecording) {
                                    setFilters();
                                } else {
                                    // checkFilterNum 0 or 4 leaves the effect button enabled; any
                                    // other value disables it.
                                    if(checkFilterNum==4||checkFilterNum==0) {
                                        btnEffect.setEnabled(true);
                                    }
                                    else {
                                        btnEffect.setEnabled(false);
                                    }
                                }
                                // The button icon is tinted with the chosen colour as feedback.
                                btnEffect.setColorFilter(selectedColor);
                                if (monochromeFilter != null) {

                                    monochromeFilter.setIntensity(1f);
                                    // Marks that a custom colour is active, which keeps the effect
                                    // button enabled in toggleRecording.
                                    checkFilterNum=4;
                                    // Each 0..255 channel is divided by 255 to give the 0..1 RGBA
                                    // that setColor expects; 128 becomes about 0.502.
                                    monochromeFilter.setColor(new float[]{Color.red(selectedColor) / 255.0f, Color.green(selectedColor) / 255.0f, Color.blue(selectedColor) / 255.0f, Color.alpha(selectedColor) / 255.0f});
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .build()
                        .show();
                break;

            // Toggled only here. The touch handler and onSensorChanged read it.
            case R.id.focusButton:
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setSelected(autoFocusEnabled);
                break;
            // The torch is switched off first because its state belongs to the camera being
            // closed. On some manufacturer and SDK combinations a new preview view is created
            // before the switch.
            case R.id.btnSwitchCamera:


                // With no open camera the click does nothing.
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Build.MANUFACTURER.equalsIgnoreCase("Oneplus")) {


                        initGpuImageView();


                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Build.MANUFACTURER.equalsIgnoreCase("Realme")) {


                        initGpuImageView();


                    }

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && Build.MANUFACTURER.equalsIgnoreCase("Motorola"))
                    {
                        initGpuImageView();
                    }
                    // After the switch, zoom and exposure are reapplied, since the new camera has
                    // its own zoom ratios.
                    cameraLoader.switchCamera();

                    updateZoom();

                    exposureTo(currentExp);
                }
                break;
            // Toggles the torch on the preview camera, separate from the static AsyncFlash.
            case R.id.btnFlash:

                if (!hasFlash) {
                    Toast.makeText(this, "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }

                break;
            // The loader is put in video mode before recording is toggled.
            case R.id.btnRecord:
                cameraLoader.changeToVideo();
                toggleRecording();
                break;
            // Capture runs after the stored delay (0 means the next loop pass). A visible
            // countdown runs only for a non-zero delay.
            case R.id.btnCapture:


                // The loader is set to photo mode inside the delayed run so the capture sees photo
                // settings.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        cameraLoader.changeToPhoto();
                        if (capture())
                            Toast.makeText(CameraActivity.this, "Image Capture Successfully", Toast.LENGTH_SHORT).show();

                    }
                }, Helper.get_INT(this, "Dora", 0));

                // With 3000 ms, the label shows 3s, 2s and 1s at 1.0 s, 1.8 s and 2.6 s, and
                // clears at 3.4 s, while the capture fires at 3.0 s.
                if (Helper.get_INT(this, "Dora", 0) != 0) {
                    tv_time.setText("");
                    {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Seconds left, held in the Runnable so each repost counts down from
                            // the same value.
                            int xVal = Helper.get_INT(CameraActivity.this, "Dora", 0) / 1000;

                            @Override
                            public void run() {

                                tv_time.setText(xVal + "s");
                                xVal -= 1;
                                // When the count passes 0 the label clears in the same run, so
                                // "0s" is never shown.
                                if (xVal < 0) {
                                    xVal = 0;
                                    tv_time.setText("");
                                } else {
                                    handler.postDelayed(this, 800);
                                }
                            }
                        }, 1000);
                    }

                }

                break;
            // Opens the gallery for the last photo or video, or tells the user to capture one
            // first.
            case R.id.imgGallery:
                try {
                    // Null until a photo exists or displayImage has found one.
                    if (myLastPath == null) {
                        Toast.makeText(this, "First Capture Image or Record Video", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!myLastPath.equals("")) {
                        Log.e("XXX", "Last_path-- " + myLastPath);
                        // When the path contains "////", only the part after the first occurrence
                        // is kept.
                        if (myLastPath.contains("////")) {
                            String split[] = myLastPath.split("////");
                            myLastPath = split[1];
                        }
                        Log.e("XXX", "Last_path2-- " + myLastPath);
                        // Any path without ".jpg" is treated as a video.
                        if (myLastPath.contains(".jpg")) {
                            mytype = "Images";
                        } else {
                            mytype = "Videos";
                        }
                        Utl.X = 0;

                        // The activity finishes after starting the gallery, so returning comes
                        // through a new CameraActivity.
                        Intent in = new Intent(this, GallaryView.class);
                        in.putExtra("path", myLastPath);
                        in.putExtra("type", mytype);
                        startActivity(in);
                        finish();


                    }
                } catch (Exception e) {
                    // Any exception on the way opens the slider activity instead.
                    Intent in = new Intent(this, ImageVideoSliderActivity.class);
                    startActivity(in);
                    finish();
                }
                break;
            // Reopens the camera and resets zoom to 1× and exposure to 0. currentZoom is reset
            // before updateZoom so the camera zoom index is recomputed from 1.
            case R.id.btnRefresh:
                cameraLoader.releaseCamera();
                cameraLoader.openCamera();
                currentZoom = 1.0f;
                currentScale = 1.0f;
                exposureTo(0f);
                updateZoom();
                break;


            // Toggled only here; it drives imgTarget through updateCompassView and is saved in
            // saveUserDefaults.
            case R.id.compassButton:

                compassEnabled = !compassEnabled;
                compassButton.setChecked(compassEnabled);
                updateCompassView();
                break;
        }
    }

    // Start of button flash on off events
    private void turnOnFlash() {
        // Torch mode is set on the loader's camera. isFlashOn and the button change only if
        // setParameters succeeds, so a failure leaves the old state.
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Does nothing unless isFlashOn, so onPause and the camera switch can call it freely.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    /**
     * The flash button's selected state mirrors isFlashOn.
     */
    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);

    }

    // end of button flash on off events

    public void startVideoTimer() {
        // Cancelling the previous task keeps one duration counter running on timerVideo at a time.
        if (tTask != null) {
            tTask.cancel();
        }
        // Counts recording seconds on the timer thread and formats them on the UI thread.
        tTask = new TimerTask() {
            public void run() {
                // duration is incremented off the UI thread and read in the Runnable below.
                duration++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 3725 seconds gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds
                        // 5.
                        long hours = duration / 3600;
                        long minutes = (duration - hours * 3600) / 60;
                        long second = duration - hours * 3600 - minutes * 60;

                        String smin;
                        String ssec;

                        if (minutes < 10)
                            smin = String.format(Locale.US, "0%d", minutes);
                        else
                            smin = String.valueOf(minutes);

                        if (second < 10)
                            ssec = String.format(Locale.US, "0%d", second);
                        else
                            ssec = String.valueOf(second);

                        // The example formats as "01:02:05". Every '1' in the text then gets a
                        // space before it, giving "0 1:02:05".
                        if (hours == 0)
                            txtDuration.setText(("00:" + smin + ":" + ssec).replace("1", " 1"));
                        else
                            txtDuration.setText(("0" + hours + ":" + smin + ":" + ssec).replace("1", " 1"));

                        // Both branches hide imgAnim, so it is hidden on every tick.
                        if (imgAnim.getVisibility() != View.VISIBLE) {
                            imgAnim.setVisibility(View.GONE);
                        } else {
                            imgAnim.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        // The first tick comes one second after start, so the display reads 00:00:01 after one
        // second of recording.
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Resets the counter and display and frees the task, but leaves timerVideo alive for the next
     * recording.
     */
    public void stopVideoTimer() {

        // Does nothing if no task was started.
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            imgAnim.setVisibility(View.GONE);
            tTask.cancel();
            tTask = null;
        }

    }

    /**
     * Without storage permission the request is raised and onRequestPermissionsResult retries
     * capture. While recording, focus is skipped. In continuous-picture mode it shoots at once.
     * Otherwise it runs autoFocus and shoots whether focus succeeded or not. Any exception shoots
     * directly. Returns false when it could not shoot.
     */
    public boolean capture() {
        if (!checkPermissionsForCapture() || getCamera() == null)
            return false;
        // While recording, takePicture saves the current filtered frame from the GPU view.
        if (isRecording) {
            takePicture();
        } else {
            try {
                // Continuous-picture mode keeps the lens focused, so waiting for an autofocus pass
                // is skipped.
                String focus = getCamera().getParameters().getFocusMode();
                if (focus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                } else {
                    // takePicture runs inside the callback, so the frame is saved only after the
                    // focus pass finishes.
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePicture();
                        }
                    });
                }
            } catch (Exception ex) {
                takePicture();
            }
        }
        return true;
    }

    /**
     * Checks permissions, current state and camera, creates a timestamped .mp4 under the app's
     * Pictures folder, then starts the movie writer at screenWidth by screenHeight.
     */
    private void startRecording() {
        if (!checkPermissionsForRecord())
            return;
        if (isRecording) {
            return;
        }
        if (getCamera() == null)
            return;

        // A null result means the folder could not be created, and recording does not start.
        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        if (recordFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }

        // Set before starting the writer and reset if it throws, so isRecording is true only while
        // the writer accepted the file.
        isRecording = true;
        try {
            // The output size uses the 16:9 height from initScreenSize, not the real screen
            // height.
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);
            imgGallery.setEnabled(false);
            btnSwitchCamera.setEnabled(false);
            startVideoTimer();
        } catch (Exception e) {
            // isRecording goes back to false, but the buttons toggleRecording disabled stay
            // disabled.
            isRecording = false;
            e.printStackTrace();
        }
    }

    /**
     * Finishes the file, registers it with FileManager, refreshes the thumbnail with the shutter
     * blink and again after one second, resets the timer UI and adds the video to MediaStore.
     * Nothing happens if not recording.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();

            // FileManager gets the video before displayImage looks up the newest item.
            FileManager.getInstance().addVideo(recordFile);
            // A second refresh without the blink runs a second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);
            stopVideoTimer();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);
            addVideoToGallery(recordFile);
        }
    }

    /**
     * Adds a MediaStore video row for the file. If the insert throws, it asks the media scanner to
     * index the file instead.
     */
    private void addVideoToGallery(File f) {
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lower-cased full path, with the file name as the
            // bucket display name.
            String path = recordFile.toString().toLowerCase(Locale.US);
            values.put(MediaStore.Video.Media.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            // The raw "_data" column stores the absolute file path.
            values.put("_data", f.getAbsolutePath());
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            isSuccess = true;


        } catch (Exception ex) {
        }

        // The scanner is the fallback only; after a successful insert it is not called.
        if (isSuccess == false) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops if recording; otherwise locks camera-switch and thermal controls, hides the
     * white-balance row and starts recording after the stored delay with the same countdown as
     * photo capture.
     */
    public void toggleRecording() {
        // Controls are unlocked and their icons restored before stopRecording finishes the file.
        if (isRecording) {
            btnSwitchCamera.setEnabled(true);
            btnthermalEffect.setEnabled(true);
            btnEffect.setEnabled(true);

            btnSwitchCamera.setImageResource(R.drawable.selector_rotate_cam);
            btnthermalEffect.setImageResource(R.drawable.btn_thermal);
            Toast.makeText(this, "Video Recorded Successfully", Toast.LENGTH_SHORT).show();
            stopRecording();
        } else {

            // The effect button stays usable during recording only when checkFilterNum is 0 or 4.
            if(checkFilterNum==4||checkFilterNum==0) {
                btnEffect.setEnabled(true);
            }
            else {
                btnEffect.setEnabled(false);
            }
            // Switching cameras or filters mid-recording is blocked by disabling these buttons
            // before the delay begins.
            btnSwitchCamera.setEnabled(false);
            btnthermalEffect.setEnabled(false);
            thermalHidden=true;
            btnSwitchCamera.setImageResource(R.drawable.disable_camera_button);
            btnthermalEffect.setImageResource(R.drawable.disable_thermal_filter);
            thermalLayout.setVisibility(View.INVISIBLE);

            // startRecording may return early on missing permissions. The denial path in
            // onRequestPermissionsResult then unlocks these buttons again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    startRecording();

                }
            }, Helper.get_INT(this, "Dora", 0));


            // With 5000 ms the label shows 5s, 4s, 3s, 2s, 1s at 1.0 s, 1.8 s, 2.6 s, 3.4 s and
            // 4.2 s, and recording starts at 5.0 s.
            if (Helper.get_INT(this, "Dora", 0) != 0) {
                tv_time.setText("");
                {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        int xVal = Helper.get_INT(CameraActivity.this, "Dora", 0) / 1000;

                        @Override
                        public void run() {

                            tv_time.setText(xVal + "s");
                            xVal -= 1;
                            if (xVal < 0) {
                                xVal = 0;
                                tv_time.setText("");
                            } else {
                                handler.postDelayed(this, 800);
                            }
                        }
                    }, 1000);
                }

            }
        }

    }

    /**
     * Saves the GPU view's current filtered frame as a timestamped .jpg in a Pictures folder named
     * after the app. The callback then turns the returned URI into a file, registers it with
     * FileManager, blinks the thumbnail and adds a MediaStore row.
     */
    public void takePicture() {
        // Names have one-second resolution, in the format yyyyMMdd_HHmmss.
        mGPUImageView.saveToPictures(getString(R.string.app_name), new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg",
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // Its returned path is not used; getPath on the next line resolves the URI
                        // again.
                        getRealPathFromURI(CameraActivity.this, uri);
                        // If getPath returns null, new File throws and the rest of the callback
                        // does not run.
                        File f = new File(getPath(uri));
                        FileManager.getInstance().addPhoto(f);

                        displayImage(true);

                        // The MediaStore row repeats the video fields, using DATA for the file
                        // path.
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            String path2 = f.toString().toLowerCase(Locale.US);
                            values.put(MediaStore.Images.Media.BUCKET_ID, path2.hashCode());
                            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getName().toLowerCase(Locale.US));
                            values.put(MediaStore.Images.Media.DATA, f.getPath());
                            addToGallery(f, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the DATA column of the first row for the URI. Returns null when the query returns no
     * cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Same lookup as getPath, but the finally block closes the cursor even if reading fails.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the image row; if the insert throws, it falls back to the media scanner.
     */
    public void addToGallery(File f, ContentValues values) {
        boolean isSuccess = false;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            isSuccess = true;
        } catch (Exception ex) {
        }

        // A successful insert skips scanning.
        if (isSuccess == false) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{f.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a timestamped file path in the app's public Pictures folder, creating the folder if
     * needed. Returns null if the folder cannot be created or the type is unknown.
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // MEDIA_TYPE_IMAGE gives .jpg, MEDIA_TYPE_VIDEO gives .mp4, and any other type gives null.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Clamps exposure to -2..TOTAL_EXP, sets it on the current exposure filter and shows it as a
     * percentage of that range.
     */
    public void exposureTo(float exp) {
        currentExp = exp;
        // For example, 6 becomes 5 and -3 becomes -2.
        if (currentExp > TOTAL_EXP)
            currentExp = TOTAL_EXP;
        else if (currentExp < -2.f)
            currentExp = -2.f;

        // Without an exposure filter the clamped value is only stored; it takes effect when the
        // next chain calls exposureTo.
        if (exposureFilter != null) {
            exposureFilter.setExposure(currentExp);
            // (exp + 2) * 10 maps -2..5 onto 0..70, truncated. Exposure -1.5 gives 5.
            int prg = (int) ((currentExp + 2.f) * 10.0f);
            float prc = prg * 100.0f / 70.0f;

            // Only exposure 5 reaches 70, which gives 100 exactly.
            if (prc == 100.0f) {
                txtExpPercent.setText(" 100 % AMP");
                txtAmp.setText("000 % 000");
            } else {
                txtAmp.setText("00.000 % 000");
                // Exposure -1.5 gives 5 * 100 / 70 = 7.142857, shown with an extra leading space
                // as "  7.143%".
                if (prc < 10.0f)
                    txtExpPercent.setText(String.format(Locale.US, "  %.3f%%", prc).replace("1", " 1"));
                else
                    txtExpPercent.setText(String.format(Locale.US, "%.3f%%", prc).replace("1", " 1"));
            }
        }
    }

    /**
     * Clamps the requested zoom to 1..TOTAL_ZOOM and lets updateZoom split it between hardware
     * zoom and digital scale.
     */
    public void zoomTo(float zoom) {
        currentZoom = zoom;
        if (currentZoom > TOTAL_ZOOM)
            currentZoom = TOTAL_ZOOM;
        else if (currentZoom < 1.0f)
            currentZoom = 1.0f;

        // If the camera has no zoom, this stays, so the whole zoom is done by digital scaling.
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Picks the hardware zoom index for currentZoom, takes any remainder as digital scale, then
     * applies that scale to the transform filter and updates the labels.
     */
    private void updateZoom() {
        try {
            // Without a camera, or on any parameter error, the exception is printed and only the
            // scaling below runs, with the current currentScale.
            Camera.Parameters p = cameraLoader.getCamera().getParameters();
            if (p.isZoomSupported()) {
                List<Integer> zooms = p.getZoomRatios();
                // Without a ratio list the code uses a single 100 (1×), so everything beyond 1× is
                // digital.
                if (zooms == null || zooms.size() == 0) {
                    zooms = new ArrayList<>();
                    zooms.add(100);
                }
                // Ratios are percentages. With [100, 200, 400] and zoom 3 this gives index 1, that
                // is 2× hardware.
                int zoomId = getCurrentZoomIndex(zooms);
                // Camera parameters are written only when the index changes, not on every repeat
                // tick.
                if (p.getZoom() != zoomId) {
                    p.setZoom(zoomId);
                    cameraLoader.getCamera().setParameters(p);
                }

                // beyond the hardware maximum the rest of the zoom is done by scaling the image
                if (zoomId < zooms.size() - 1) {
                    currentScale = 1f;
                } else {
                    // Reached only at the last ratio. With [100, 200, 400] and zoom 6, the scale
                    // is 6 / 4 = 1.5.
                    currentScale = (currentZoom) / (zooms.get(zoomId) / 100f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // A uniform scale matrix. The transform filter magnifies the frame by currentScale.
        float[] transfMatrix = new float[16];
        Matrix.setIdentityM(transfMatrix, 0);
        Matrix.scaleM(transfMatrix, 0, currentScale, currentScale, currentScale);

        if (scaleFilter != null) {
            scaleFilter.setTransform3D(transfMatrix);
            // Both hint formats have no placeholder, so the hint text is fixed and changes only in
            // layout when zoom crosses 10.
            if (currentZoom < 9.999f)
                txtZoomHint.setText(String.format(Locale.US, "0.0 X 0000", currentZoom));
            else
                txtZoomHint.setText(String.format(Locale.US, "00.0 X 0000", currentZoom));
            // Zoom 10.5 shows as " 10.5 X " after the '1' replacement.
            txtZoom.setText(String.format(Locale.US, "%.1f X ", currentZoom).replace("1", " 1"));
        }
    }

    /**
     * Returns the first index i where ratio[i] ≤ zoom ≤ ratio[i+1], so a value on a boundary takes
     * the lower index; with [100, 200] and zoom 2, that is 0. Zooms past the last pair, or a
     * one-item list, give the last index.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            if (zoomRatios.get(i) / 100.0 <= currentZoom && currentZoom <= zoomRatios.get(i + 1) / 100.0) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Compares each accelerometer reading with the previous one. Any axis moving more than 0.5
     * marks focus as needed while autofocus is on.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        // The first event is stored as the previous reading, so its deltas are all 0 and it cannot
        // trigger focus.
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        // A change of 0.6 m/s² on one axis, for example, calls needFocus and so restarts the
        // one-second quiet window.
        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            needFocus();
        }

        // Stored every event, so deltas measure change since the last sample, not since the last
        // focus.
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Creates one timer that every 500 ms, on the UI thread, runs autofocus once focus is needed
     * and no new need has come for over a second. A second call while running does nothing.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            // Each needFocus call resets lastNeedFocus, so continuous motion
                            // delays focusing until the device is still.
                            if (needFocus && now - lastNeedFocus > 1000) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Cancels and clears the timer so the next startTimer creates a fresh one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Both accelerometer motion and touchFocus go through here; the focus timer reads both fields.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Starts a focus pass only in auto or macro focus mode, shows success or failure on the
     * indicator and hides it after a second.
     */
    public void autoFocus() {
        if (getCamera() == null)
            return;
        try {
            String focus = getCamera().getParameters().getFocusMode();
            // In other focus modes needFocus stays true, so the timer calls this again every 500
            // ms.
            if (focus.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focus.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    }
                });
                // Cleared when the autofocus request is sent, not when its callback arrives.
                needFocus = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a single weighted focus area at the touched spot and switches to auto focus mode. It
     * places the indicator centred on the screen point, and then leaves the focus pass to the
     * timer through needFocus.
     */
    public void touchFocus(Rect tfocusRect, Point point) {
        if (getCamera() == null) return;

        try {
            // Cancels a pending hide from an earlier focus so the new indicator is not hidden
            // early.
            focusHandler.removeCallbacks(focusRunnable);
            imgFocus.setImageResource(R.drawable.focus);

            Camera.Parameters parameters = getCamera().getParameters();
            // Cameras that report zero focus areas get no area and no indicator, but needFocus
            // still runs below.
            if (parameters.getMaxNumFocusAreas() != 0) {
                // map view coordinates to the camera's -1000..1000 focus area space
                Rect targetFocusRect = new Rect();
                // Integer arithmetic. On a 1080-pixel-wide view, left 540 maps to 540 * 2000 /
                // 1080 - 1000 = 0 and left 0 maps to -1000.
                targetFocusRect.set(
                        tfocusRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                        tfocusRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                        tfocusRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                        tfocusRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);

                List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                // 1000 is the highest weight Camera.Area accepts; with one area it only needs to
                // be non-zero.
                Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
                focusList.add(focusArea);

                // Auto mode makes autoFocus willing to run, since it acts only in auto or macro
                // mode.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusList);

                getCamera().setParameters(parameters);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Offsetting by half the indicator's size centres it on the touch. Before the
                // indicator's first layout its size is 0, so the offset is 0.
                params.setMargins(point.x - imgFocus.getWidth() / 2, point.y - imgFocus.getHeight() / 2, 0, 0);
                imgFocus.setVisibility(View.VISIBLE);
                imgFocus.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
        // The focus pass itself runs from the timer about a second later, unless motion resets the
        // wait.
        needFocus();
    }

    /**
     * Takes the width from the display and derives a 16:9 height from it, which sizes the preview
     * and recording.
     */
    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // A 1080-pixel width gives 1080 * 16 / 9 = 1920, whatever the real height is.
        screenHeight = metrics.widthPixels * 16 / 9;
    }

    /**
     * Request code 100 leads onRequestPermissionsResult to retry capture once storage is granted.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
    }

    /**
     * Both storage and microphone are needed; request code 200 leads to a retry of
     * toggleRecording.
     */
    private boolean checkPermissionsForRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            return false;
        }
    }

    /**
     * All results must be granted. With an empty grantResults the loop does not run and granted
     * stays true. Retries are posted after one second and run only while a preview view exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:
                if (granted) {
                    // capture runs again after the grant, and it checks permission again itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);

                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (granted) {
                    // toggleRecording runs again. isRecording is still false, so it takes the
                    // start branch and re-locks the controls.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    // toggleRecording locked these before asking; no recording starts now.
                    btnSwitchCamera.setEnabled(true);
                    btnthermalEffect.setEnabled(true);
                    btnSwitchCamera.setImageResource(R.drawable.selector_rotate_cam);
                    btnthermalEffect.setImageResource(R.drawable.btn_thermal);
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the permission notice and opens this app's system settings page so the user can grant
     * what was refused.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * A visible permission notice is closed first; only a second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Helper.isFromScreen is reset on every back press, even when only the notice is closed.
        Helper.isFromScreen = 0;

        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMagneticFieldChanged(float headingAngle) {
    }

    @Override
    public void onRotationChanged(float pitchValue, float rollValue, float yawValue) {

    }

    /**
     * Pitch and roll from Orientation are passed straight to the attitude indicator, which is
     * visible only after the level button is toggled on.
     */
    @Override
    public void onOrientationChanged(float pitch, float roll) {
        mAttitudeIndicator.setAttitude(pitch, roll);
    }

    private void updateLights() {
        for (int i = 0; i < 4; i++) {

        }
    }

}
