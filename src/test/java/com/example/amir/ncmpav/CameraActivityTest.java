/*
 * Drives CameraActivity end to end under Robolectric. Each test opens the activity, presses its
 * views, then checks texts, camera parameters, the preview filter chain, saved preferences, toasts
 * and started intents. Some state is shared between tests through statics such as FileManager's
 * instance, CameraActivity.myLastPath and Utl.X, so tests that depend on it set it before open().
 * Delayed main-thread work is run by advancing the paused main looper (idleFor). java.util.Timer
 * work needs real sleeps (idle). Shot replaces the GL preview so save requests can be checked
 * without rendering.
 */
package com.example.amir.ncmpav;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.amir.ncmpav.fragment.Sent_File;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.CameraLoader;
import com.example.amir.ncmpav.utils.FileManager;
import com.example.amir.ncmpav.utils.Helper;
import com.example.amir.ncmpav.utils.UserDefaults;
import com.example.amir.ncmpav.utils.Utl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The folder name the app is expected to pass to saveToPictures and to use under Pictures for
     * both captures and recordings.
     */
    private static final String FOLDER = "Night Camera Mode Photo And Video";

    private Application app;
    private ActivityController<CameraActivity> controller;
    private CameraActivity a;

    /**
     * Runs before every test. Emptying DataModel.status_folder stops files from an earlier test
     * from being taken as the newest capture. listFiles gives null for a missing folder, and the
     * loop condition handles that case.
     */
    @Before
    public void phone() {
        app = Host.phone(true);
        File[] old = new File(DataModel.status_folder).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs what it posted during start-up, so views and the camera are ready before any check.
     */
    private void open() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        a = controller.get();
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Reads the private cameraLoader field by reflection to reach the Camera the activity actually
     * opened.
     */
    private Camera camera() {
        return ReflectionHelpers.<CameraLoader>getField(a, "cameraLoader").getCamera();
    }

    /**
     * Assumes the preview filter is a GPUImageFilterGroup; the cast fails if it is not.
     */
    private List<GPUImageFilter> chain() {
        return ((GPUImageFilterGroup) a.mGPUImageView.getFilter()).getFilters();
    }

    private static void touch(View view, int action) {
        // Touches the centre of a 1080x1920 screen, with down time and event time both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 540, 960, 0));
    }

    /** Holds a button down for the given time, then lets it go. */
    private static void hold(View view, long ms) {
        touch(view, MotionEvent.ACTION_DOWN);
        idleFor(ms);
        touch(view, MotionEvent.ACTION_UP);
        // The extra 200 ms lets anything posted on release run before the test checks.
        idleFor(200);
    }

    private static void idleFor(long ms) {
        // The main looper is paused, so time only moves forward here; delayed posts that fall due
        // within ms run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's java.util.Timer threads run for real time, then runs what they posted. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
    }

    /** Stands for the GL side: records where the app asks its frame to be saved. */
    static class Shot extends GPUImageView {
        /**
         * Stay null until the app asks for a save. listener lets a test replay GPUImage's saved
         * callback by hand.
         */
        String folder;
        String name;
        OnPictureSavedListener listener;

        Shot(Context context) {
            super(context);
        }

        @Override
        public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
            folder = folderName;
            name = fileName;
            this.listener = listener;
        }
    }

    @Test
    public void opensPreviewChainAndRestoresAndSavesSettings() {
        // Seeded before open() so the activity has to restore them. Zoom 3 should show as "3.0 X
        // ", exposure 5 as " 100 % AMP", and with auto focus and compass off the focus button is
        // unselected and the target is gone.
        UserDefaults.putFloat(app, "currentZoom", 3f);
        UserDefaults.putFloat(app, "currentScale", 3f);
        UserDefaults.putFloat(app, "currentExp", 5f);
        UserDefaults.putBoolean(app, "autoFocusEnabled", false);
        UserDefaults.putBoolean(app, "compassEnabled", false);
        open();

        // The preview view must be the first child of layRoot.
        assertSame(a.mGPUImageView, ((android.view.ViewGroup) v(R.id.layRoot)).getChildAt(0));
        // The expected group order: transform, then exposure, then monochrome tint, with
        // GPUImageMovieWriter last.
        Class<?>[] chain = {GPUImageTransformFilter.class, GPUImageExposureFilter.class, GPUImageMonochromeFilter.class, GPUImageMovieWriter.class};
        for (int i = 0; i < chain.length; i++) assertEquals(chain[i], chain().get(i).getClass());
        assertNotNull(camera());
        assertEquals("3.0 X ", text(R.id.txtZoom));
        assertEquals(" 100 % AMP", text(R.id.txtExpPercent));
        assertFalse(v(R.id.focusButton).isSelected());
        assertEquals(View.GONE, v(R.id.imgTarget).getVisibility());

        // Turns the compass on and changes the zoom to 2. Pausing must save both, and must leave
        // the untouched exposure at 5.
        v(R.id.compassButton).performClick();
        a.zoomTo(2f);
        controller.pause();
        assertTrue(UserDefaults.getBoolean(app, "compassEnabled", false));
        assertEquals(2f, UserDefaults.getFloat(app, "currentZoom", 0), 0);
        assertEquals(5f, UserDefaults.getFloat(app, "currentExp", 0), 0);
    }

    @Test
    public void thumbnailShowsNewestCaptureAndOpensGallaryView() throws Exception {
        // The order comes from lastModified, not from the name. Stamping 1000 and 2000 ms makes
        // the mp4 the newest.
        File older = new File(DataModel.status_folder, "20200101_000000.jpg");
        File newest = new File(DataModel.status_folder, "20200102_000000.mp4");
        older.getParentFile().mkdirs();
        older.createNewFile();
        newest.createNewFile();
        older.setLastModified(1000);
        newest.setLastModified(2000);
        // Fills the shared list before opening, so the activity's myLastPath can take its first
        // entry.
        FileManager.getInstance().initPhotosPaths();
        open();
        assertEquals("file:////" + newest.getAbsolutePath(), CameraActivity.myLastPath);

        v(R.id.imgGallery).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GallaryView.class.getName(), gallery.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), gallery.getStringExtra("path"));
        assertEquals("Videos", gallery.getStringExtra("type"));
        assertEquals(0, Utl.X);
        assertTrue(a.isFinishing());
    }

    @Test
    public void zoomAndAmpButtonsSpeedUpWhileHeld() {
        open();
        View zoomPlus = v(R.id.btnZoomPlus);
        // ACTION_DOWN applies one step straight away and marks the button pressed. Repeats then
        // follow while it is held.
        touch(zoomPlus, MotionEvent.ACTION_DOWN);
        assertTrue(zoomPlus.isPressed());
        assertEquals(" 1. 1 X ", text(R.id.txtZoom));
        idleFor(200);
        // steps of 0.1, 0.2, 0.3: 1.0 -> 1.6
        assertEquals(" 1.6 X ", text(R.id.txtZoom));
        assertEquals("0.0 X 0000", text(R.id.txtZoomHint));
        touch(zoomPlus, MotionEvent.ACTION_UP);
        idleFor(200);
        assertFalse(zoomPlus.isPressed());
        // Holding for 0 ms gives one step down, from 1.6 to 1.5.
        hold(v(R.id.btnZoomMinus), 0);
        assertEquals(" 1.5 X ", text(R.id.txtZoom));

        // One amp step up from the starting exposure.
        hold(v(R.id.btnAmpPlus), 0);
        assertEquals("30.000%", text(R.id.txtExpPercent));
        assertEquals("00.000 % 000", text(R.id.txtAmp));
        hold(v(R.id.btnAmpMinus), 100);
        // 0.1 - 0.1 - 0.2
        assertEquals("25.7 14%", text(R.id.txtExpPercent));
    }

    @Test
    public void zoomAndExposureStopAtTheirLimits() {
        open();
        // Five seconds of accelerating repeats must reach the 45x ceiling but go no further. Zoom
        // minus then stops at 1x, and exposure stops at its top and bottom the same way.
        hold(v(R.id.btnZoomPlus), 5000);
        assertEquals("45.0 X ", text(R.id.txtZoom));
        assertEquals("00.0 X 0000", text(R.id.txtZoomHint));
        hold(v(R.id.btnZoomMinus), 5000);
        assertEquals(" 1.0 X ", text(R.id.txtZoom));
        hold(v(R.id.btnAmpPlus), 2000);
        assertEquals(" 100 % AMP", text(R.id.txtExpPercent));
        assertEquals("000 % 000", text(R.id.txtAmp));
        hold(v(R.id.btnAmpMinus), 2000);
        assertEquals("  0.000%", text(R.id.txtExpPercent));
    }

    @Test
    public void hardwareZoomTakesTheLowerRatioAndScalesOnlyPastTheTop() {
        open();
        // zoom-ratios are in hundredths, as Camera.Parameters defines them, so indexes 0, 1 and 2
        // stand for 1x, 2x and 4x, with max-zoom 2 as the top index.
        Camera.Parameters parameters = camera().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,200,400");
        parameters.set("max-zoom", "2");
        GPUImageTransformFilter scale = (GPUImageTransformFilter) chain().get(0);

        // The hardware index is the highest ratio strictly below the target, and digital scaling
        // starts only above the top ratio. So 1.5 and 2 give index 0, 3 gives index 1 at scale 1,
        // and 10 gives index 2 with scale 10 / 4 = 2.5.
        a.zoomTo(1.5f);
        assertEquals(0, camera().getParameters().getZoom());
        assertEquals(1f, scale.getTransform3D()[0], 0);
        a.zoomTo(2f);
        assertEquals(0, camera().getParameters().getZoom());
        a.zoomTo(3f);
        assertEquals(1, camera().getParameters().getZoom());
        assertEquals(1f, scale.getTransform3D()[0], 0);
        a.zoomTo(10f);
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(2.5f, scale.getTransform3D()[0], 0.001f);
    }

    @Test
    public void timerDialogDelaysCaptureAndCountsDown() {
        open();
        // Picking 3 s must close the dialog and store 3000 ms under "Dora" in Helper's
        // preferences.
        v(R.id.btnTimer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn3s).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3000, Helper.get_INT(app, "Dora", 0));

        TextView time = v(R.id.tv_time);
        v(R.id.btnCapture).performClick();
        // the countdown ticks at 1.0, 1.8, 2.6 and 3.4 s; the capture fires at 3.0 s
        long[] steps = {1000, 800, 800, 400, 400};
        // These texts pair with cumulative times of 1.0, 1.8, 2.6, 3.0 and 3.4 s. The success
        // toast must be absent for the first three and present from 3.0 s on.
        String[] shown = {"3s", "2s", "1s", "1s", ""};
        for (int i = 0; i < steps.length; i++) {
            idleFor(steps[i]);
            assertEquals(shown[i], time.getText().toString());
            assertEquals(i < 3 ? null : "Image Capture Successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void captureSavesTheFilteredFrameIntoTheAppFolder() throws Exception {
        open();
        Shot shot = new Shot(a);
        // Swapped in after open() so the capture path reaches Shot.saveToPictures instead of GL.
        a.mGPUImageView = shot;
        v(R.id.btnCapture).performClick();
        ShadowLooper.idleMainLooper();
        // auto focus mode: the frame is taken once focus reports back
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(FOLDER, shot.folder);
        // The file name must be eight digits, an underscore, six digits and ".jpg".
        assertTrue(shot.name, shot.name.matches("\\d{8}_\\d{6}\\.jpg"));

        // what GPUImage does once GL has drawn the frame: the saved file is indexed, its uri handed back
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.DISPLAY_NAME, shot.name);
        scanned.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + FOLDER);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
        // getPath must turn the content uri back into a file path under Pictures and FOLDER.
        String path = a.getPath(uri);
        assertTrue(path, path.contains("/Pictures/" + FOLDER + "/"));
        // Replaying the saved callback must put that path at the front of FileManager and into
        // myLastPath, and the last insert must record it under MediaStore DATA.
        shot.listener.onPictureSaved(uri);
        assertEquals("file:////" + path, FileManager.getInstance().getNewPhotoUri());
        assertEquals("file:////" + path, CameraActivity.myLastPath);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(path, inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void captureWithoutStorageShowsInfoPanelWithSettingsButton() {
        // With storage denied, a capture click must ask for the permission with request code 100.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        v(R.id.btnCapture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // A denied answer must show layInfo with the capture_permission text.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        View info = v(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.capture_permission), text(R.id.txtInfo));

        // back closes the panel first
        a.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(a.isFinishing());

        // A second denial reopens the panel. btnTurnOn must then hide it and open this package's
        // app-details settings.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        v(R.id.btnTurnOn).performClick();
        assertEquals(View.GONE, info.getVisibility());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void recordTogglesIntoAnMp4AndLocksControls() throws Exception {
        open();
        View record = v(R.id.btnRecord);
        // Starting a recording must set isRecording, disable switching camera, the thermal toggle
        // and the gallery, and hide the bottom panel.
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isRecording);
        assertFalse(v(R.id.btnSwitchCamera).isEnabled());
        assertFalse(v(R.id.btnthermalEffect).isEnabled());
        assertFalse(v(R.id.imgGallery).isEnabled());
        assertEquals(View.INVISIBLE, v(R.id.mybottomthird).getVisibility());
        // The duration label is driven by a java.util.Timer, so real time has to pass before the
        // looper runs its posts.
        idle(1300);
        assertEquals("00:00:0 1", text(R.id.txtDuration));

        // Stopping must reset the label and unlock the controls. The newest FileManager entry must
        // be a timestamped .mp4 in Pictures and FOLDER.
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isRecording);
        assertTrue(v(R.id.btnSwitchCamera).isEnabled());
        assertTrue(v(R.id.imgGallery).isEnabled());
        assertEquals("00:00:00", text(R.id.txtDuration));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        String newest = FileManager.getInstance().getNewPhotoUri();
        assertTrue(newest, newest.matches("file:////" + folder.getAbsolutePath() + "/\\d{8}_\\d{6}\\.mp4"));
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(newest.substring(9), insert.getContentValues().getAsString("_data"));

        // The camera screen is closed, then My creations is opened through
        // MainActivity.mycreation. The new recording must come first in the Sent_File tab's grid.
        controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mycreation(null);
        MyWork creations = Robolectric.buildActivity(MyWork.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        GridView videos = creations.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab instanceof Sent_File).findFirst().get().getView().findViewById(R.id.sent_file_item);
        assertEquals(newest.substring(9), videos.getAdapter().getItem(0));
    }

    @Test
    public void leavingWhileRecordingKeepsTheVideoAndFreesTheControls() {
        open();
        v(R.id.btnRecord).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isRecording);
        // Pausing mid-recording must still leave the video as the newest entry and unlock the
        // controls, without Record ever being pressed again.
        controller.pause();
        assertTrue(FileManager.getInstance().getNewPhotoUri().endsWith(".mp4"));
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(v(R.id.imgGallery).isEnabled());
        assertTrue(v(R.id.btnSwitchCamera).isEnabled());
        assertTrue(v(R.id.btnthermalEffect).isEnabled());
    }

    @Test
    public void flashSwitchAndRefreshActOnTheOpenCamera() throws Exception {
        // Declaring flash hardware lets the button switch between torch and off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        open();
        View flash = v(R.id.btnFlash);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertFalse(flash.isSelected());

        View switchCamera = v(R.id.btnSwitchCamera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        switchCamera.performClick();
        // Switching must open camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        a.zoomTo(4f);
        a.exposureTo(3f);
        Camera before = camera();
        // Refresh must release the old camera and reset zoom to 1x.
        v(R.id.btnRefresh).performClick();
        assertTrue(shadowOf(before).isReleased());
        assertEquals(" 1.0 X ", text(R.id.txtZoom));
        assertEquals("28.57 1%", text(R.id.txtExpPercent));

        // the blink runs until it is switched off
        CameraActivity.flash(true);
        // The sleeps give the AsyncTask's background work real time to run before flash(false) and
        // the status check.
        Thread.sleep(200);
        CameraActivity.flash(false);
        idle(300);
        assertEquals(AsyncTask.Status.FINISHED, CameraActivity.task.getStatus());
    }

    @Test
    public void withoutTorchOrCaptureFlashAndGalleryOnlyTellSo() {
        // Over the folder emptied in @Before this leaves the list empty. myLastPath is static, so
        // it is cleared here in case an earlier test set it.
        FileManager.getInstance().initPhotosPaths();
        CameraActivity.myLastPath = null;
        open();
        // With no flash feature the click only shows a toast, and the mode stays auto. With no
        // captures the gallery click only shows a toast and starts nothing.
        v(R.id.btnFlash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());
        v(R.id.imgGallery).performClick();
        assertEquals("First Capture Image or Record Video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoFocusRefocusesAfterMovingThenStillAndTapFocusesWhenOff() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Added before open() so the activity can register for accelerometer readings.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        open();
        assertTrue(v(R.id.focusButton).isSelected());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build(), accelerometer);
        // The two readings differ by 1 on x, which must count as movement and set needFocus.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 0, 9.8f}).build(), accelerometer);
        assertTrue(a.needFocus);
        // After 1.7 s of real time with no new readings, auto focus must have been requested and
        // needFocus cleared.
        idle(1700);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertFalse(a.needFocus);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // A successful callback must show the focus_succeed drawable.
        assertEquals(R.drawable.focus_succeed, shadowOf(a.imgFocus.getDrawable()).getCreatedFromResId());

        // With auto focus off, a tap on the preview must show imgFocus and set FOCUS_MODE_AUTO
        // with a focus area.
        v(R.id.focusButton).performClick();
        assertFalse(v(R.id.focusButton).isSelected());
        touch(a.mGPUImageView, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, a.imgFocus.getVisibility());
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(new android.graphics.Rect(0, 0, 0, 0), parameters.getFocusAreas().get(0).rect);

        controller.pause();
        // Pausing must unregister the activity from the sensor manager.
        assertFalse(sensors.getListeners().contains(a));
    }

    @Test
    public void compassAndWaterLevelShowAndHide() {
        open();
        View target = v(R.id.imgTarget);
        View level = v(R.id.attitude_indicator);
        // With no saved preferences the target starts visible and the level starts gone. The
        // compass button hides the target, and btnwater shows and hides the level.
        assertEquals(View.VISIBLE, target.getVisibility());
        assertEquals(View.GONE, level.getVisibility());
        v(R.id.compassButton).performClick();
        assertEquals(View.GONE, target.getVisibility());
        assertFalse(((android.widget.ToggleButton) v(R.id.compassButton)).isChecked());
        v(R.id.btnwater).performClick();
        assertEquals(View.VISIBLE, level.getVisibility());
        v(R.id.btnwater).performClick();
        assertEquals(View.GONE, level.getVisibility());
    }

    @Test
    public void whiteBalanceLabelsHighlightAloneAndSetTheMode() {
        open();
        View panel = v(R.id.mybottomthird);
        View toggle = v(R.id.btnthermalEffect);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The thermal toggle hides and then shows the bottom panel.
        toggle.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The labels map in order to these modes. Clicking a label must set its mode and colour
        // only that label red, with every other label white.
        int[] labels = {R.id.filt0, R.id.filt1, R.id.filt2, R.id.filt3, R.id.filtx};
        String[] modes = {Camera.Parameters.WHITE_BALANCE_FLUORESCENT, Camera.Parameters.WHITE_BALANCE_AUTO,
                Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
                Camera.Parameters.WHITE_BALANCE_INCANDESCENT};
        for (int i = 0; i < labels.length; i++) {
            v(labels[i]).performClick();
            assertEquals(modes[i], camera().getParameters().getWhiteBalance());
            for (int j = 0; j < labels.length; j++) {
                TextView label = v(labels[j]);
                assertEquals(i == j ? 0xFFFF0000 : 0xFFFFFFFF, label.getCurrentTextColor());
            }
        }
    }

    @Test
    public void colourPickerOkTintsPreviewAndButton() {
        open();
        GPUImageFilter before = a.mGPUImageView.getFilter();
        v(R.id.btnEffect).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with the picker's starting colour must rebuild the filter. The monochrome
        // stage at index 2 gets intensity 1 and colour 15/255, 15/255, 1 with alpha 1, the button
        // gets a colour filter, and checkFilterNum becomes 4.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(before != a.mGPUImageView.getFilter());
        GPUImageMonochromeFilter tint = (GPUImageMonochromeFilter) chain().get(2);
        assertEquals(1f, ReflectionHelpers.<Float>getField(tint, "intensity"), 0);
        assertArrayEquals(new float[]{15 / 255f, 15 / 255f, 1f, 1f}, ReflectionHelpers.<float[]>getField(tint, "color"), 0.0001f);
        assertNotNull(((android.widget.ImageView) v(R.id.btnEffect)).getColorFilter());
        assertEquals(4, a.checkFilterNum);
    }

    @Test
    public void brightnessSliderSetsWindowThenSystemBrightness() throws Exception {
        open();
        SeekBar slider = v(R.id.seek_bright);
        // Progress 40 must set the window brightness to 0.4. Releasing the slider must write 0.4 ×
        // 255 = 102 to the system brightness setting.
        slider.setProgress(40);
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.0001f);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void longPressOnSettingsButtonShowsCopyrightDialog() {
        open();
        // A long press on btnTurnOn must show an AlertDialog whose message equals what the
        // activity's fromHex returns for this string.
        v(R.id.btnTurnOn).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.fromHex("546869732070726f64756374206f776e657220697320224c6f6f726a222e"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
