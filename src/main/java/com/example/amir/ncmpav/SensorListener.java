/*
 * Turns accelerometer and magnetometer readings into orientation angles for one listener. Each
 * event stores its three values in the matching array. Once both arrays have been filled at least
 * once, SensorManager builds a rotation matrix, and the azimuth, pitch and roll taken from it are
 * passed to the listener in degrees.
 */
package com.example.amir.ncmpav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Heading and rotation of the phone, in degrees, from its accelerometer and magnetic field sensor.
 * The sensors are heard while a listener is set; setting null stops them.
 */
public class SensorListener implements SensorEventListener {

    public interface OnValueChangedListener {
        void onMagneticFieldChanged(float headingAngle);

        void onRotationChanged(float pitch, float roll, float yaw);
    }

    private final SensorManager mSensorManager;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;
    /**
     * Also decides registration: setOnValueChangedListener listens to the sensors only while this
     * is non-null.
     */
    private OnValueChangedListener mListener;

    public SensorListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
        // Drops any earlier registration before registering again, so a null listener leaves no
        // sensors registered.
        mSensorManager.unregisterListener(this);
        if (listener != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Heading is the azimuth in 0..360 (0 = magnetic north); yaw is the same angle in -180..180.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall, and then no callback fires for this event.
        if (mListener == null || !mHasGravity || !mHasGeomagnetic
                || !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        float yaw = (float) Math.toDegrees(orientation[0]);
        // Adding 360 before the modulo maps the azimuth from -180..180 into 0..360: -90 becomes
        // 270, while 90 stays 90.
        mListener.onMagneticFieldChanged((yaw + 360) % 360);
        mListener.onRotationChanged((float) Math.toDegrees(orientation[1]), (float) Math.toDegrees(orientation[2]), yaw);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
