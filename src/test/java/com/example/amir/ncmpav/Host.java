package com.example.amir.ncmpav;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which a phone gives the app and Robolectric does not: GL ES 2, a back and a
 * front camera, one storage root that holds the public Pictures folder and, when asked, the app's
 * permissions.
 */
public class Host {

    /** Kept for the whole run, as a phone keeps its storage: DataModel reads it once. */
    private static Path storage;

    public static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static Application phone(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory().toPath();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        return app;
    }
}
