/*
 * Checks under Robolectric, on the host's phone setup, that the camera screen's attitude indicator
 * turns rotation-vector events into pitch and roll in degrees once its water button is pressed. It
 * also checks that events sent after the activity pauses and stops no longer change the indicator.
 * Events are pushed through the shadow sensor manager to its listeners, and turn() builds each
 * rotation vector.
 */
package com.example.amir.ncmpav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.example.amir.ncmpav.utils.AttitudeIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /**
     * A rotation vector for a turn of the given degrees about one device axis (0 = x, 1 = y).
     */
    private static float[] turn(int axis, double degrees) {
        float[] vector = new float[4];
        // A unit quaternion for a turn of θ about one axis has sin(θ/2) on that axis and cos(θ/2)
        // in slot 3; for example, 30 degrees gives about 0.2588 and 0.9659.
        vector[axis] = (float) Math.sin(Math.toRadians(degrees) / 2);
        vector[3] = (float) Math.cos(Math.toRadians(degrees) / 2);
        return vector;
    }

    @Test
    public void waterLevelFollowsPitchAndRollInDegreesWhileStarted() {
        Context app = Host.phone(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Added before the activity is built, so the sensor is already present whenever the
        // activity looks it up.
        sensors.addSensor(rotation);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        AttitudeIndicator level = camera.findViewById(R.id.attitude_indicator);
        // Turns the level on before any event is sent.
        camera.findViewById(R.id.btnwater).performClick();
        assertEquals(View.VISIBLE, level.getVisibility());

        // Top edge raised by 30 degrees: the nose is up.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, turn(0, 30)).build(), rotation);
        assertEquals(30f, level.getPitch(), 0.01f);
        assertEquals(0f, level.getRoll(), 0.01f);
        // Right edge lowered by 20 degrees: the horizon turns the other way.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, turn(1, 20)).build(), rotation);
        // Each event carries a whole orientation, so the second one replaces the first: pitch goes
        // back to 0 rather than staying at 30.
        assertEquals(0f, level.getPitch(), 0.01f);
        assertEquals(-20f, level.getRoll(), 0.01f);

        controller.pause().stop();
        // After pause and stop, this 30 degree pitch event must leave the last roll of -20
        // unchanged.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, turn(0, 30)).build(), rotation);
        assertEquals(-20f, level.getRoll(), 0.01f);
    }
}
