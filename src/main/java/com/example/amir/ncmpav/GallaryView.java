/*
 * Shows one media file full screen, taking its path and its type from the launching Intent.
 * onCreate compares the type with DataModel.image and DataModel.video. An image is loaded into the
 * ImageView with Glide. A video plays in the VideoView while seekUpdation reposts itself through
 * seekHandler every 10 ms to refresh the seek bar and the time labels, until onDestroy removes it.
 * A still frame grabbed at start becomes the VideoView background in onPause, and a file whose
 * parent folder is DataModel.application_folder also gets the delete button.
 */
package com.example.amir.ncmpav;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.example.amir.ncmpav.fragment.Recived_File;
import com.example.amir.ncmpav.fragment.Sent_File;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.Helper;
import com.example.amir.ncmpav.utils.Utl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class GallaryView extends AppCompatActivity {
    RelativeLayout tool_bar, Video_view_layout;
    ImageView back, star1, star2, star3, star4, star5, video_view_play;
    TextView tool_folder_name;
    ImageView share_data, exit_gallary,imageView,share_story,delete;

    VideoView video_view;
    File mediaFile, delfile;
    /**
     * RatePriority and R_or_Not are written only by PressClick; R_or_Not starts at 0 and becomes 1
     * once a rating has been pressed.
     */
    int RatePriority, R_or_Not = 0;
    ImageView clickVideoView;
    RelativeLayout imageViewLayout;
    LinearLayout bottomlayout;
    /**
     * path1 is set by copyFileFromUri1 to the full destination path of its temporary copy.
     */
    String path,path1 = "",type;
    private TextView start_time,end_time;
    SeekBar player_seek;
    /**
     * Frame taken from the video in onCreate; it stays null for images or when retrieval throws,
     * and onPause wraps it in a BitmapDrawable either way.
     */
    Bitmap bitmap;
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary_view);
        // The banner is requested only on a connected network; otherwise the ad container is left
        // empty.
        if (isNetworkAvailable()){
            loadBanner();
        }

        clickVideoView = findViewById(R.id.clickVideoView);
        bottomlayout = findViewById(R.id.bottomlayout);
        imageView = findViewById(R.id.scroll_galary_view);
        share_story = findViewById(R.id.share_story);
        video_view = findViewById(R.id.video_view);
        delete = findViewById(R.id.delete_story);
        imageViewLayout = findViewById(R.id.imageViewLayout);
        Video_view_layout = findViewById(R.id.Video_view_layout);
        video_view_play = findViewById(R.id.video_view_play);
        back = findViewById(R.id.exit_file_scan);

        share_data =  findViewById(R.id.share_story);
        tool_folder_name =  findViewById(R.id.tool_folder_name);

        // Runs after back and video_view_play are found, because resize replaces their layout
        // params.
        resize();

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        type = intent.getStringExtra("type");
        Log.e("XXX","print -"+path);
        Log.e("XXX","print -"+type);
        start_time = findViewById(R.id.start_tv);
        end_time = findViewById(R.id.end_tv);
        player_seek = findViewById(R.id.seek_player);
        // The seek bar only reflects playback and cannot be dragged; seekUpdation drives its
        // progress.
        player_seek.setEnabled(false);

        // The parent folder is path cut at its last '/', e.g. "/a/b/x.mp4" gives "/a/b". Both
        // extras must be present and path must contain a '/', or this line throws.
        if(path.substring(0,path.lastIndexOf("/")).equals(DataModel.application_folder) ){
            tool_folder_name.setText("Saved Stories");
            delete.setVisibility(View.VISIBLE);
        }
        else {
            tool_folder_name.setText("Preview");
        }

        mediaFile = new File(path);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A type matching neither constant leaves both layouts visible with nothing loaded.
        if (type.equals(DataModel.image)){
            Video_view_layout.setVisibility(View.GONE);
            bottomlayout.setVisibility(View.GONE);
            Glide.with(this).load(Uri.fromFile(mediaFile)).into(imageView);

        } else if (type.equals(DataModel.video)){
            imageViewLayout.setVisibility(View.GONE);
            bottomlayout.setVisibility(View.VISIBLE);

            video_view.setVideoPath(mediaFile.getPath());
            // At the end of playback the icon reverts to play, the bar returns to 0 and one more
            // update is posted.
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    video_view_play.setImageResource(R.drawable.play_button);
                    player_seek.setProgress(0);
                    seekHandler.postDelayed(run, 10);
                }
            });
            video_view.start();
            // Starts the self-reposting update loop right after playback begins.
            seekUpdation();
            try {
                MediaMetadataRetriever  mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(mediaFile.getPath());
                // getFrameAtTime takes microseconds, so this is the frame 1 ms in. Any failure is
                // caught and ignored, leaving bitmap null.
                bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
                mediaMetadataRetriever.release();
            } catch (Exception e){
                e.toString();
            }
        }


        video_view_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the still frame set by onPause so the playing video is visible again.
                video_view.setBackgroundDrawable(null);
                if (video_view.isPlaying()){
                    video_view.pause();
                    video_view_play.setImageResource(R.drawable.play_button);
                } else {
                    video_view.start();
                    video_view_play.setImageResource(R.drawable.pause_button);
                }

            }
        });

    }

    @Override
    public void onPause() {
        // Runs in image mode too, on a VideoView that was never given a source.
        video_view.pause();
        video_view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        video_view_play.setImageResource(R.drawable.play_button);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ends the seek loop, which would otherwise repost itself after the screen is gone.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    /**
     * Shared by seekUpdation, onCompletion and onDestroy so that removeCallbacks can cancel the
     * same instance that was posted.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Created at field initialisation on the UI thread, so the posted updates run on that thread's
     * looper.
     */
    Handler seekHandler = new Handler();

    /**
     * The bar's max is the duration and its progress is the current position, both in ms. Labels
     * are mm:ss with unbounded minutes, e.g. 125000 ms gives 2 min and 125 - 120 = 5 s, so
     * "02:05", and 3725000 ms gives "62:05".
     */
    public void seekUpdation() {
        player_seek.setMax(video_view.getDuration());
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(video_view.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(video_view.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(video_view.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(video_view.getDuration()), TimeUnit.MILLISECONDS.toSeconds(video_view.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(video_view.getDuration()))));
        player_seek.setProgress(video_view.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    /**
     * Scales sizes from a 1080×1920 reference screen, multiplying before dividing so integer math
     * keeps precision. On 720×1280 the toolbar is 150*1280/1920 = 100 px high, back is 60×60 with
     * a 20*720/1080 = 13 px margin, and the play button is 66×66.
     */
    private void resize() {
        int heightScreen = getResources().getDisplayMetrics().heightPixels;
        int widthScreen = getResources().getDisplayMetrics().widthPixels;

        findViewById(R.id.tool).setLayoutParams(new RelativeLayout.LayoutParams(widthScreen, 150 * heightScreen / 1920));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(90 * widthScreen / 1080, 90 * heightScreen / 1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(20 * widthScreen / 1080, 0, 0, 0);
        back.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(100 * widthScreen / 1080, 100 * heightScreen / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        video_view_play.setLayoutParams(params);

    }

    /**
     * Shows a confirm dialog. Confirming deletes the file at path only if it still exists, closes
     * this screen and refreshes the lists in Sent_File and Recived_File. The toast tells whether
     * delete() succeeded. Any exception in that block is logged.
     */
    public void delete(View view) {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the dialog_delete layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);


        ImageView cancelButton = dialog.findViewById(R.id.cancy);
        ImageView deleteButton = dialog.findViewById(R.id.dely);
        LinearLayout epop = dialog.findViewById(R.id.popbox);

        Utl.SetUILinearVivo(GallaryView.this,epop,983,709);
        Utl.SetUILinear(GallaryView.this,cancelButton,433,154);
        Utl.SetUILinear(GallaryView.this,deleteButton,433,154);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try{
                    boolean deleted;
                    File delfile = new File(path);
                    if(delfile.exists()){
                        deleted= delfile.delete();
                        if(deleted){
                            Log.e("Delete status","file Deleted :");
                        }
                        else{
                            Log.e("Delete status","file not Deleted :");
                        }

                        // When Utl.X is 0, MainActivity is started before finishing; any other
                        // value only finishes.
                        if(Utl.X == 0){

                            startActivity(new Intent(GallaryView.this, MainActivity.class));
                            finish();
                        }
                        else{
                            finish();
                        }
                        // The toast uses this activity's context after finish(), so it still
                        // appears as the screen closes.
                        Toast.makeText(GallaryView.this, deleted ? "Delete Successfully" : "Delete Failed", Toast.LENGTH_SHORT).show();

                        // The lists are refreshed through the fragments' static members whether or
                        // not the delete succeeded. An exception here, such as a null adapter,
                        // goes to the catch below.
                        Sent_File.get_list();
                        Sent_File.adapter_module_list.setSelected(false);
                        Sent_File.adapter_module_list.notifyDataSetChanged();

                        Recived_File.get_list();
                        Recived_File.adapter_module_list.notifyDataSetChanged();

                    }

                }catch (Exception e){
                    Log.e("hello",e.getMessage());
                }

            }
        });

        dialog.show();
    }

    public void Share_Image(Context context, Uri image) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, image);
        share.setType("image/*");
        context.startActivity(share);
    }

    public void share(View view) {
        // The test is a substring match anywhere in the path, so "/jpgs/a.mp4" shares as an image
        // and "/x/a.png" shares as a video.
        if(path.contains("jpg")){
            Share_Image(this,Uri.fromFile(mediaFile));
        }
        else{

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
            startActivity(Intent.createChooser(intent,"Share Video"));
        }

    }

    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    /**
     * Copies the content at containerUri into application_folder/temp_del under mediaFile's name
     * and records that path in path1. It returns false on any exception; a null storage root is
     * only logged.
     */
    public boolean copyFileFromUri1(Context context, Uri containerUri) {
        boolean bSuccess = true;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(containerUri);
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                Log.d("TAG", "Failed to get root");
            }
            File folder = new File(DataModel.application_folder + "/" + DataModel.temp_del);
            folder.mkdirs();
            path1 = folder + "/" + mediaFile.getName();
            FileOutputStream output = new FileOutputStream(path1);

            Log.e("TAG", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            // read returns -1 only at end of stream, so a 0-byte read writes nothing and the loop
            // continues.
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            output.close();
            inputStream.close();

        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Same copy as copyFileFromUri1, but straight into application_folder. FileOutputStream
     * truncates an existing file of that name, so the copy overwrites it.
     */
    public boolean copyFileFromUri(Context context, Uri containerUri) {
        boolean bSuccess = true;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(containerUri);
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                Log.d("TAG", "Failed to get root");
            }
            File folder = new File(DataModel.application_folder);
            folder.mkdirs();
            FileOutputStream output = new FileOutputStream(folder + "/" + mediaFile.getName());
            Log.e("TAG", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            output.close();
            inputStream.close();

        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            bSuccess = false;
        }
        return bSuccess;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("hello", requestCode + "h");
    }


    /**
     * Each argument is a drawable resource for one star, and pri is kept as the chosen rating.
     */
    public void PressClick(int i1, int i2, int i3, int i4, int i5, int pri) {
        R_or_Not = 1;
        RatePriority = pri;

        star1.setImageResource(i1);
        star2.setImageResource(i2);
        star3.setImageResource(i3);
        star4.setImageResource(i4);
        star5.setImageResource(i5);
    }

    /**
     * Finishes the activity whatever Utl.X holds.
     */
    public void BackAction() {
        if (Utl.X == 0) {
            finish();
        } else {
            finish();
        }
    }
    /**
     * The AdView is built in code and needs its unit id and size set before loadAd. layADs is
     * resized to the ad's dp height converted to pixels so the container fits it, and the request
     * comes from ConsentSDK.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        View layADs = findViewById(R.id.layADs);
        layADs.getLayoutParams().height = (int) Helper.convertDpToPixel(adSize.getHeight(), GallaryView.this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // The screen width in dp is used as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 px at density 2.625 gives 411.43, truncated to 411 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns true only if an active network exists and is connected; no active network yields
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
