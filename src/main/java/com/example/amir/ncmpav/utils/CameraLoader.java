/*
 * Manages one legacy android.hardware.Camera at a time and feeds it to a GPUImageView for preview.
 * openCamera opens currentCameraId, applies focus and the white balance mode, and hands the camera
 * to GPUImage with the display-corrected orientation. switchCamera releases the camera and reopens
 * it with the next id. White balance and exposure are kept per camera id in two maps, which
 * saveState writes to UserDefaults and restoreState reads back. setGpuImageView must come before
 * openCamera, and the parameter methods need an open camera.
 */
package com.example.amir.ncmpav.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {

    /**
     * Read once at construction; switchCamera cycles through the ids below this count.
     */
    public final int NumberOfCameras;

    private Activity activity;
    private Camera camera;
    private GPUImageView gpuImageView;
    private int currentCameraId;
    /**
     * Starts as auto and is applied on every openCamera, so a mode set earlier survives switching
     * and reopening.
     */
    private String whiteBalanceMode;

    /**
     * Keyed by camera id; saveState and restoreState cover ids 0 and 1 only.
     */
    private final HashMap<Integer, Integer> currentExposures = new HashMap<>();
    private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();

    public CameraLoader(Activity activity) {
        this.activity = activity;
        this.NumberOfCameras = Camera.getNumberOfCameras();
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_AUTO;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Clears the preview callback before release, and nulling camera makes repeated calls do
     * nothing.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * With two cameras the id alternates 0, 1, 0; with one camera nothing is released or reopened.
     */
    @SuppressLint("NewApi")
    public void switchCamera() {
        //  Check for available cameras
        if (NumberOfCameras > 1) {
            //Release this camera
            releaseCamera();
            //Swap the id of the camera to be used
            currentCameraId = (currentCameraId + 1) % NumberOfCameras;
            openCamera();
        }
    }

    public void openCamera() {
        try {
            // Any failure from here on, including a missing GPUImageView, is caught and reported
            // only by the toast.
            camera = Camera.open(currentCameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the camera lists it as supported;
            // otherwise the driver's default focus mode stays.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setWhiteBalance(whiteBalanceMode);
            camera.setParameters(parameters);

            int orientation = getCameraDisplayOrientation(activity, currentCameraId);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(currentCameraId, cameraInfo);
            // The front-facing flag is passed as GPUImage's horizontal flip, and the vertical flip
            // stays false.
            gpuImageView.getGPUImage().setUpCamera(camera, orientation, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Combines the display rotation with the sensor's mounting angle to get the preview rotation.
     * A back camera with orientation 90 and the display at 90 gives (90-90+360)%360 = 0, and a
     * front camera with orientation 270 and the display at 90 gives (270+90)%360 = 0. The added
     * 360 keeps the back-camera result non-negative: orientation 90 with the display at 270 gives
     * 180.
     */
    @SuppressLint("NewApi")
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        }
        else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Switches to continuous video focus when supported and passes null focus areas, which lets
     * the camera choose where to focus; any failure, including having no open camera, is only
     * printed.
     */
    public void changeToVideo() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            int maxFocusAreas = parameters.getMaxNumFocusAreas();
            if(maxFocusAreas > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as changeToVideo but sets continuous picture focus.
     */
    public void changeToPhoto() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            int maxFocusAreas = parameters.getMaxNumFocusAreas();
            if(maxFocusAreas > 0) {
                parameters.setFocusAreas(null);
            }

            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the open camera lists at least one white balance mode; false when there is no
     * camera or reading its parameters fails.
     */
    public boolean supportWhiteBalance() {
        if (camera != null) {
            try {
                List<String> list = camera.getParameters().getSupportedWhiteBalance();
                return (list != null && list.size() > 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean supportExposure() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Min and max both 0 means exposure compensation is unsupported, so either
                // non-zero means it is supported.
                return (parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores the mode for the current camera id and applies it at once; it needs an open camera,
     * since camera.getParameters is called without a null check.
     */
    public void setWhiteBalanceMode(String mode) {
        whiteBalanceMode = mode;
        setCurrentWhiteBalance(mode);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null) {
            parameters.setWhiteBalance(whiteBalanceMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Both exposure entries must exist, as restoreState or setCurrentExposure puts them, because
     * each Integer is unboxed for putInt.
     */
    public void saveState(Context context) {
        UserDefaults.putString(context, "currentWhiteBalanceCam0", currentWhiteBalances.get(0));
        UserDefaults.putString(context, "currentWhiteBalanceCam1", currentWhiteBalances.get(1));
        UserDefaults.putInt(context, "currentExposureCam0", currentExposures.get(0));
        UserDefaults.putInt(context, "currentExposureCam1", currentExposures.get(1));
        UserDefaults.putInt(context, "currentCameraId", currentCameraId);
    }

    /**
     * Unsaved values come back as "" for white balance and 0 for exposure and camera id, and an
     * empty white balance leaves whiteBalanceMode as it was. The restored id must be 0 or 1 to
     * find a map entry. Call this before openCamera so the restored id and mode take effect.
     */
    public void restoreState(Context context) {
        currentWhiteBalances.put(0, UserDefaults.getString(context, "currentWhiteBalanceCam0", ""));
        currentWhiteBalances.put(1, UserDefaults.getString(context, "currentWhiteBalanceCam1", ""));

        currentExposures.put(0, UserDefaults.getInt(context, "currentExposureCam0", 0));
        currentExposures.put(1, UserDefaults.getInt(context, "currentExposureCam1", 0));

        currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
        if (!currentWhiteBalances.get(currentCameraId).isEmpty())
            whiteBalanceMode = currentWhiteBalances.get(currentCameraId);
    }

    public void setCurrentWhiteBalance(String whiteBalance) {
        currentWhiteBalances.put(currentCameraId, whiteBalance);
    }

    public String getWhiteBalanceMode() {
        return whiteBalanceMode;
    }

    /**
     * Needs an entry for the current id, which restoreState or setCurrentExposure provides.
     */
    public int getCurrentExposure() {
        return currentExposures.get(currentCameraId);
    }

    public void setCurrentExposure(int currentExposure) {
        currentExposures.put(currentCameraId, currentExposure);
    }

}
