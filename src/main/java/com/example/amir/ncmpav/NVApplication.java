/*
 * Sets up process-wide state when the Application is created: it stores the static context,
 * registers itself for activity lifecycle callbacks and initialises ImageLoader with its default
 * configuration. Of those callbacks only resume and pause do anything; they move a counter that
 * isAnyActivityVisible reads.
 */
package com.example.amir.ncmpav;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for classes without one, counts the app's resumed activities and
 * initialises ImageLoader once, since the gallery screens use it without CameraActivity having run.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static Context context;
    /**
     * Goes up on each resume and down on each pause, so it is zero when no activity of the app is
     * in the foreground; for example, two resumes and one pause leave 1.
     */
    private static int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
