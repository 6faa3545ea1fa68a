package com.example.amir.ncmpav.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Reports the phone's pitch and roll in degrees from the rotation-vector sensor, in the frame of
 * the screen as it is shown, between startListening and stopListening.
 */
public class Orientation implements SensorEventListener {

    public interface Listener {
        void onOrientationChanged(float pitch, float roll);
    }

    private final WindowManager mWindowManager;
    private final SensorManager mSensorManager;
    private final Sensor mRotationSensor;
    private Listener mListener;

    public Orientation(Activity activity) {
        mWindowManager = activity.getWindowManager();
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void startListening(Listener listener) {
        mListener = listener;
        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopListening() {
        mSensorManager.unregisterListener(this);
        mListener = null;
    }

    /**
     * Raising the top edge of the screen gives a positive pitch and lowering its right edge a
     * negative roll, so the attitude indicator's horizon moves the way the real one does.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        float[] rotation = new float[9];
        float[] adjusted = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;
        switch (mWindowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
        }
        SensorManager.remapCoordinateSystem(rotation, axisX, axisY, adjusted);
        SensorManager.getOrientation(adjusted, orientation);
        mListener.onOrientationChanged((float) -Math.toDegrees(orientation[1]), (float) -Math.toDegrees(orientation[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
