/*
 * Shows an exit confirmation screen that carries a mediated native ad. onCreate starts an
 * asynchronous Tapdaq native ad load under a fixed placement tag. The listener stores a loaded ad
 * in adMap and fills the ad layout, or on failure hides it and shows the other ad view. Quit
 * closes the app's task and schedules a broadcast to ScheduledNotificationReceiver one day later,
 * while Cancel closes only this screen.
 */
package com.example.amir.ncmpav;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAdOptions;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Exit extends Activity {

    /**
     * Request code of the alarm's PendingIntent; with FLAG_CANCEL_CURRENT, each quit cancels any
     * earlier matching PendingIntent rather than adding a second one.
     */
    int reqCode = 12345;
    /**
     * Loaded ads keyed by placement tag; didLoad writes entries and onCreate reads and then
     * removes them.
     */
    private Map<String, TDMediatedNativeAd> adMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);


        //tapdaq
        adMap = new HashMap<>();
        TDMediatedNativeAdOptions options = new TDMediatedNativeAdOptions();
        Tapdaq.getInstance().loadMediatedNativeAd(this, getPlacementTag(), options, new AdListener()); //load ad
        NativeAdLayout adLayout = findViewById(R.id.native_ad);

        //populate the layout with the cached ad
        TDMediatedNativeAd nativeAd = adMap.get(getPlacementTag());
        // Uses whatever ad adMap holds for the tag at this moment, and the next line removes it so
        // each cached ad is used once.
        adLayout.populate(nativeAd);
        adMap.remove(getPlacementTag());



        View ok = findViewById(R.id.btnQuit);
        View cancel = findViewById(R.id.btnCancel);

        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                // Also closes the activities below this one in the task that share its affinity;
                // the alarm code below still runs.
                finishAffinity();

                Calendar calNow = Calendar.getInstance();
                Calendar calSet = (Calendar) calNow.clone();

                // For example, quitting at 20:00 sets the alarm for 20:00 the next day.
                calSet.add(Calendar.MINUTE, 1440); // 1 day == 24*60
                Intent intent = new Intent(Exit.this, ScheduledNotificationReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Exit.this,
                        reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP reads the time as wall-clock time and wakes the device to deliver the
                // broadcast.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);

            }

        });


        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes only this dialog and schedules no alarm.
                finish();
            }
        });
    }

    /**
     * The same tag is used for loading, storing and lookup, so the map keys match.
     */
    private String getPlacementTag() {
        return "st_interstital_ad_native";
    }


    private class AdListener extends TMAdListener {

        @Override
        public void didLoad(TDMediatedNativeAd nativeAd) {
            super.didLoad(nativeAd);
            adMap.put(getPlacementTag(), nativeAd);
            // The load ends after onCreate has populated the layout, so the ad is shown here.
            ((NativeAdLayout) findViewById(R.id.native_ad)).populate(nativeAd);
        }

        @Override
        public void didFailToLoad(TMAdError error) {

            // On failure the native ad view is removed from the layout and the mrec view takes its
            // place.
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
