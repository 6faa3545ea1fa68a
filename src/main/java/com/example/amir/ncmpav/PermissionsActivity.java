/*
 * Gates the app on the camera permission: onResume either starts MainActivity once the permission
 * is granted, or asks for it a single time. A denial shows an info layout whose button opens this
 * app's settings page. Returning from settings runs onResume again, so granting there moves on to
 * MainActivity.
 */
package com.example.amir.ncmpav;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.amir.ncmpav.utils.FileManager;

public class PermissionsActivity extends AppCompatActivity {


    /**
     * Lets onRequestPermissionsResult ignore results for other requests.
     */
    private static final int CAMERA_REQUEST = 100;

    /**
     * onResume runs again after the system dialog closes, so this flag stops a denial from
     * prompting again in a loop.
     */
    private boolean askedForPermissions;
    /**
     * Both onResume and the result callback can reach callMainActivity, so this flag stops
     * MainActivity from being started twice.
     */
    private boolean mainActivityStarted;
    private View layInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_permissions);

        layInfo = findViewById(R.id.layInfo);


    }

    /**
     * Opens this app's details page in system settings, where the permission can be granted by
     * hand.
     */
    public void btnTurnOn_Click(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);


        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {

            callMainActivity();

        } else {
            if (!askedForPermissions) {
                askedForPermissions = true;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST) {
            // An empty grantResults array (the dialog was interrupted) counts as denied.
            boolean result = grantResults.length > 0;

            // A single non-granted entry makes the whole result a denial.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }


            if (result) {
                callMainActivity();
            } else {
                layInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    private void callMainActivity() {


        if (!mainActivityStarted) {
            mainActivityStarted = true;
            // Photo paths are set up before MainActivity starts, and finish keeps this screen out
            // of the back stack.
            FileManager.getInstance().initPhotosPaths();
            Intent i = new Intent(PermissionsActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }

    }

}
