/*
 * Home screen that sets up a toolbar with a navigation drawer, starts banner, interstitial and
 * native ad loads through the Tapdaq SDK, and on newer Android versions adjusts StrictMode and
 * prompts for the system-settings write permission. The start and mycreation button handlers each
 * show an interstitial, or a StartApp ad when none is ready, and open CameraActivity or MyWork.
 * Camera access goes through checkPermissionsForCapture, then a request with code 101, and
 * onRequestPermissionsResult opens the camera only when every permission is granted. The listener
 * inner classes switch to fallback ad views on failure and reload the interstitial after it
 * closes, and back either closes the drawer or opens Exit.
 */
package com.example.amir.ncmpav;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.Helper;
import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.adsbase.StartAppAd;
import com.tapdaq.sdk.TMBannerAdView;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAdOptions;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    private Map<String, TDMediatedNativeAd> adMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DrawerLayout myDrawer = findViewById(R.id.drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.navigationView);
        setSupportActionBar(toolbar);

        // The toggle ties the drawer to the toolbar's navigation icon, and syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,myDrawer,toolbar,R.string.drawerOpen,R.string.drawerClose);
        myDrawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // load banner
        TMBannerAdView adBanner = findViewById(R.id.adBanner);
        // Both loads use the same view, each with its own BannerListener, so a failure from either
        // one swaps in the startAppBanner view.
        adBanner.load(this, TMBannerAdSizes.STANDARD, new BannerListener());

        String bannerPlacementTag = "st_banner_ad";
        adBanner.load(this, bannerPlacementTag, TMBannerAdSizes.STANDARD, new BannerListener());

//        load interstital ad
        String interstitialPlacementTag = "st_interstital_ad_static";
        // Loading here lets the isInterstitialReady checks in start and mycreation find an ad;
        // InterstitialListener.didClose loads the next one.
        Tapdaq.getInstance().loadInterstitial(this, interstitialPlacementTag, new InterstitialListener());

//        native ad
        adMap = new HashMap<>();
        final String nativePlacementTag = getPlacementTag();
        TDMediatedNativeAdOptions options = new TDMediatedNativeAdOptions();
        Tapdaq.getInstance().loadMediatedNativeAd(this, nativePlacementTag, options, new AdListener());
        NativeAdLayout layout = findViewById(R.id.native_ad);
        // This reads whatever AdListener.didLoad has stored under the tag so far and then removes
        // the entry; AdListener populates the layout itself when the load completes.
        layout.populate(adMap.get(nativePlacementTag));
        adMap.remove(nativePlacementTag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // WRITE_SETTINGS is a special permission granted only on the system settings screen,
            // not through requestPermissions.
            if (!Settings.System.canWrite(this)) {
                final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Because the dialog is not cancelable, back does not close it; only chubtn
                // dismisses it.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.guide_screen);

                ImageView chubtn = dialog.findViewById(R.id.chubtn);

                chubtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed whether or not the user grants the permission;
                        // it appears again on the next onCreate while canWrite stays false.
                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        }


    }

    public void start(View view) {
        // When any permission is missing, the camera is not opened here;
        // onRequestPermissionsResult opens it once all are granted.
        if (!checkPermissionsForCapture())
            checkPermissions();
        else {
            // Both branches do the same thing whatever Helper.isFromScreen holds: show an ad, then
            // start CameraActivity.
            if (Helper.isFromScreen != 0) {

                if (Tapdaq.getInstance().isInterstitialReady(MainActivity.this,"st_interstital_ad_static")) {
                    Tapdaq.getInstance().showInterstitial(MainActivity.this, "st_interstital_ad_static", new InterstitialListener());
                } else {
                    StartAppAd.showAd(MainActivity.this);
                }

                startActivity(new Intent(getApplicationContext(), CameraActivity.class));

            } else {

                if (Tapdaq.getInstance().isInterstitialReady(MainActivity.this,"st_interstital_ad_static")) {
                    Tapdaq.getInstance().showInterstitial(MainActivity.this, "st_interstital_ad_static", new InterstitialListener());
                } else {
                    StartAppAd.showAd(MainActivity.this);
                }

                startActivity(new Intent(getApplicationContext(), CameraActivity.class));
            }
        }

    }



    private boolean checkPermissionsForCapture() {
        int writeResult = ContextCompat.checkSelfPermission(MainActivity.this, WRITE_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(MainActivity.this, CAMERA);
        int audioResult = ContextCompat.checkSelfPermission(MainActivity.this, RECORD_AUDIO);
        int readResult = ContextCompat.checkSelfPermission(MainActivity.this, READ_EXTERNAL_STORAGE);

        // All four permissions must be granted; a single denial returns false and triggers a
        // request.
        if (writeResult == PackageManager.PERMISSION_GRANTED &&
                cameraResult == PackageManager.PERMISSION_GRANTED &&
                audioResult == PackageManager.PERMISSION_GRANTED &&
                readResult == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            checkPermissions();
            return false;
        }

    }

    private void checkPermissions() {
        String[] permissions = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Activity.requestPermissions exists only from API 23, the first level above LOLLIPOP_MR1,
        // so older devices make no request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty result array means the request was interrupted, and nothing happens;
                // for results [granted, granted, denied, granted] the loop returns at index 2, and
                // the camera opens only when the loop runs to the end.
                if (grantResults.length > 0) {
                    for (int a = 0; a < grantResults.length; a++) {
                        // Each line pairs a permission with its result code, 0 for granted and -1
                        // for denied.
                        Log.e("BCMC", permissions[a] + "  " + grantResults[a]);
                        if (grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    startActivity(new Intent(getApplicationContext(), CameraActivity.class));
                }

        }

    }

    public void mycreation(View view) {
        // Both branches start MyWork with the same three extras whatever Helper.isFromScreen
        // holds.
        if (Helper.isFromScreen != 0) {
            Intent i = new Intent(this, MyWork.class);
            i.putExtra("Name", DataModel.recent_story);
            i.putExtra("path", DataModel.status_folder);
            i.putExtra("type", DataModel.status_type);
            startActivity(i);
        } else {
            Intent i = new Intent(this, MyWork.class);
            i.putExtra("Name", DataModel.recent_story);
            i.putExtra("path", DataModel.status_folder);
            i.putExtra("type", DataModel.status_type);
            startActivity(i);
        }



        if (Tapdaq.getInstance().isInterstitialReady(MainActivity.this,"st_interstital_ad_static")) {
            Tapdaq.getInstance().showInterstitial(MainActivity.this, "st_interstital_ad_static", new InterstitialListener());
        } else {
            StartAppAd.showAd(MainActivity.this);
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item, including any unlisted id, falls through to close the drawer and returns
        // true so the item counts as handled.
        switch (item.getItemId()) {
            case R.id.pp:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/p/privacy-policy.html")));
                break;
            case R.id.af:
                Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.htu:
                // IntroActivity's own flag decides the result: after the first run it just
                // finishes and returns here.
                startActivity(new Intent(this, IntroActivity.class));
                break;
            case R.id.ru:
                // The store link is built from getPackageName, so it follows the installed
                // application id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case R.id.sa:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")));
                break;
            case R.id.s:
                // ACTION_SEND with text/plain is started without a chooser, so the system picks or
                // asks for a text-sharing app.
                Intent ai = new Intent();
                ai.setAction(Intent.ACTION_SEND);
                ai.putExtra(Intent.EXTRA_TEXT, "Hey i will recommend this app : https://play.google.com/store/apps/details?id=" + getPackageName());
                ai.setType("text/plain");
                startActivity(ai);
                break;
        }
        DrawerLayout myDrawer=findViewById(R.id.drawer);
        myDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout myDrawer = findViewById(R.id.drawer);
        if(myDrawer.isDrawerOpen(GravityCompat.START)) {
            myDrawer.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(MainActivity.this,Exit.class));
        }
    }

    /**
     * The native load in onCreate and AdListener's adMap entry both take this tag, so the key
     * always matches the placement.
     */
    private String getPlacementTag() {
        return "st_interstital_ad_native";
    }

//    banner
public class BannerListener extends TMAdListener {

    @Override
    public void didLoad() {

    }

    @Override
    public void didRefresh() {

    }

    @Override
    public void didClick() {

    }

    @Override
    public void didFailToLoad(TMAdError error) {
        // On a banner failure, the Tapdaq view is hidden and the startAppBanner view is shown in
        // its place.
        findViewById(R.id.adBanner).setVisibility(View.GONE);
        findViewById(R.id.startAppBanner).setVisibility(View.VISIBLE);
    }

    @Override
    public void didFailToRefresh(TMAdError error) {

    }
}




//    interstital

    public class InterstitialListener extends TMAdListener {
        @Override
        public void didLoad() {

        }

        /**
         * Only interstitials shown or loaded with this listener trigger the reload, and each
         * reload passes a new listener, so the cycle repeats after every close.
         */
        @Override
        public void didClose() {
            String interstitialPlacementTag = "st_interstital_ad_static";
            Tapdaq.getInstance().loadInterstitial(MainActivity.this,interstitialPlacementTag,new InterstitialListener());
        }
    }


//    native ad, with the mrec view as fallback
    private class AdListener extends TMAdListener {

        @Override
        public void didLoad(TDMediatedNativeAd ad) {
            super.didLoad(ad);
            // The ad is stored under the same tag that onCreate reads and removes.
            adMap.put(getPlacementTag(), ad);
            // The load ends after onCreate has populated the layout, so the ad is shown here.
            ((NativeAdLayout) findViewById(R.id.native_ad)).populate(ad);
        }

        @Override
        public void didFailToLoad(TMAdError error) {
    // On a native failure, the native layout is hidden and mrec_adview is shown in its place.
    findViewById(R.id.native_ad).setVisibility(View.GONE);
            findViewById(R.id.mrec_adview).setVisibility(View.VISIBLE);

        }

        @Override
        public void didDisplay() {

        }

        @Override
        public void didClick() {

        }
    }


}
