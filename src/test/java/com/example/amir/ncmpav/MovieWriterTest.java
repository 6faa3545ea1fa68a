/*
 * Checks that recording on the camera screen writes one mp4 into the app's Pictures folder and
 * keeps a thread named GPUImageMovieWriter alive. It also checks that pausing the activity ends
 * that thread.
 */
package com.example.amir.ncmpav;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovieWriterTest {

    private static boolean microphoneThreadAlive() {
        // Scans every live thread in the JVM for the writer's thread name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GPUImageMovieWriter") && thread.isAlive()) return true;
        }
        return false;
    }

    @Test
    public void recordingOpensTheMp4AndLeavingTheScreenStopsTheMicrophone() {
        Host.phone(true);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.btnRecord).performClick();
        // Idling runs the work the record click posted, which is when the file appears.
        ShadowLooper.idleMainLooper();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), camera.getString(R.string.app_name));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name must be eight digits, an underscore, six digits and the .mp4 extension.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.mp4"));
        assertTrue(microphoneThreadAlive());

        // Pausing alone, without stop or destroy, must end the thread.
        controller.pause();
        assertFalse(microphoneThreadAlive());
    }
}
