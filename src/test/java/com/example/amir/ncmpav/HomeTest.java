/*
 * Robolectric tests of the start-up flow. They cover the permission gate, the home screen with its
 * drawer, ad slots and write-settings guide, the exit screen and the daily reminder notification.
 * Each test first prepares a device through Host.phone, choosing whether the app's permissions
 * start granted. It then drives real activities and reads what they started from the application's
 * queue of started intents. The click helper is shared with IntroActivityTest. The settle helper
 * is needed wherever the drawer is opened or closed with animation.
 */
package com.example.amir.ncmpav;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.amir.ncmpav.model.DataModel;
import com.google.android.material.navigation.NavigationView;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.listeners.TMAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Finds every view under the window's decor view whose visible text matches and clicks the
     * first one; an IndexOutOfBoundsException means no such text is on screen.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    // Nothing is drawn here, so the drawer's slide is stepped by hand once its time has passed.
    private static void settle(DrawerLayout drawer) {
        // Idling for one second lets the slide's time elapse, computeScroll then moves the drawer
        // to where that time puts it, and the last idle runs whatever that step posted, so
        // isDrawerOpen reflects the end state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /** What the ad SDK does when a native ad arrives after the screen has been built. */
    private static void nativeAdLoadsLate(Activity activity) throws Exception {
        // The listener is a non-static inner class named AdListener, so its constructor takes the
        // enclosing activity; using activity.getClass() lets the same helper serve both
        // MainActivity and Exit.
        Constructor<?> listener = Class.forName(activity.getClass().getName() + "$AdListener").getDeclaredConstructor(activity.getClass());
        listener.setAccessible(true);
        ((TMAdListener) listener.newInstance(activity)).didLoad(new TDMediatedNativeAd());
        // Before this call the home test sees the native ad slot as GONE, so a VISIBLE slot here
        // shows the late load is what revealed it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad).getVisibility());
    }

    private static String started(Application app) {
        // Pops the oldest remaining started intent; throws NullPointerException when nothing was
        // started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void grantedGateOpensMainOnce() {
        Application app = Host.phone(true);
        PermissionsActivity gate = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Result code 0 is PERMISSION_GRANTED, and 100 is the request code the gate uses, as the
        // denied test checks.
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(MainActivity.class.getName(), started(app));
        // A second pop being null proves the grant started MainActivity once and nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void deniedGateShowsInfoAndOpensSettings() {
        Application app = Host.phone(false);
        PermissionsActivity gate = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // The gate asks for permissions during setup, so the request is already recorded here.
        assertEquals(100, shadowOf(gate).getLastRequestedPermission().requestCode);
        // an interrupted dialog answers with no results
        shadowOf(app).clearNextStartedActivities();
        gate.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.layInfo).getVisibility());
        // An explicit denial must leave the info panel shown, just like the empty result did.
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, gate.findViewById(R.id.layInfo).getVisibility());
        click(gate, "Open settings");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is targeted at this app through a package: URI built from the
        // package name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void homeDrawerItemsGuideAndAdFallbacks() throws Exception {
        Application app = Host.phone(true);
        // Setting the write-settings app-op to errored leaves the app without that permission,
        // which is the state in which the test expects the guide dialog found below.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On this host the first banner slot stays GONE and the fallback banner is shown, while
        // the native slot waits for a load and the medium rectangle slot is visible.
        assertEquals(View.GONE, main.findViewById(R.id.adBanner).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.native_ad).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mrec_adview).getVisibility());
        nativeAdLoadsLate(main);

        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide's button must open the system's write-settings screen and dismiss the dialog.
        guide.findViewById(R.id.chubtn).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(guide.isShowing());

        DrawerLayout drawer = main.findViewById(R.id.drawer);
        NavigationView nav = main.findViewById(R.id.navigationView);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        int[] items = {R.id.pp, R.id.af, R.id.htu, R.id.ru, R.id.sa, R.id.s};
        // For each of the six menu items the drawer is opened through the toolbar toggle, which is
        // found by its content description. The item is then fired, and the drawer must be closed
        // again afterwards.
        for (int item : items) {
            ArrayList<View> toggle = new ArrayList<>();
            toolbar.findViewsWithText(toggle, main.getString(R.string.drawerOpen), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            toggle.get(0).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(nav));
            nav.getMenu().performIdentifierAction(item, 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // Popped in reverse order of items: s gives the share intent, sa the developer page, ru
        // the store page, htu IntroActivity, and pp the privacy policy. The af item starts nothing
        // and only shows the toast, which is why that toast is checked between the pops.
        Intent share = shadowOf(app).getNextStartedActivity(); // newest first
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's own store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDev", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(IntroActivity.class.getName(), started(app));
        assertEquals("coming soon", ShadowToast.getTextOfLatestToast());
        assertEquals("https://policy.example/p/privacy-policy.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void startAsksForMissingPermissionsThenOpensCamera() {
        // Permissions start ungranted, so the camera button has to ask first.
        Application app = Host.phone(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Start camera");
        // Drops whatever setup and the click queued, so the null check after a partial grant is
        // meaningful.
        shadowOf(app).clearNextStartedActivities();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // All four Host.PERMISSIONS are requested under request code 101.
        assertEquals(4, asked.length);
        // One denial among four results must keep the camera closed; only the all-zero results
        // after it open CameraActivity.
        main.onRequestPermissionsResult(101, asked, new int[]{0, 0, 0, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        main.onRequestPermissionsResult(101, asked, new int[]{0, 0, 0, 0});
        assertEquals(CameraActivity.class.getName(), started(app));

        shadowOf(app).grantPermissions(Host.PERMISSIONS);
        // With every permission already granted, the button opens the camera directly with no
        // request.
        click(main, "Start camera");
        assertEquals(CameraActivity.class.getName(), started(app));
        click(main, "My creations");
        Intent creations = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWork.class.getName(), creations.getComponent().getClassName());
        // My creations opens MyWork on DataModel.status_folder passed as the path extra.
        assertEquals(DataModel.status_folder, creations.getStringExtra("path"));
    }

    @Test
    public void backOpensExitWhoseQuitSchedulesTheReminder() throws Exception {
        Application app = Host.phone(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Opened without animation, so no settle is needed before the first back press.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer and starts nothing; the second, with
        // the drawer closed, starts Exit.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(app).getNextStartedActivity());
        main.onBackPressed();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(Exit.class.getName(), exit.getComponent().getClassName());

        // Exit is built twice from the same intent, once to test cancel and once to test quit.
        Exit cancelled = Robolectric.buildActivity(Exit.class, exit).setup().get();
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.mrec_adview).getVisibility());
        nativeAdLoadsLate(cancelled);
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());

        Exit quit = Robolectric.buildActivity(Exit.class, exit).setup().get();
        // Taken just before the click, so the trigger time is compared to one day later with a
        // 5000 ms tolerance for the time spent in between.
        long now = System.currentTimeMillis();
        quit.findViewById(R.id.btnQuit).performClick();
        assertTrue(quit.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + TimeUnit.DAYS.toMillis(1), alarm.getTriggerAtMs(), 5000);
        // The alarm's PendingIntent carries an intent aimed at ScheduledNotificationReceiver,
        // which the next test fires directly.
        assertEquals(ScheduledNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderNotificationOpensTheLauncher() {
        Application app = Host.phone(true);
        app.sendBroadcast(new Intent(app, ScheduledNotificationReceiver.class));
        // The broadcast is delivered on the main looper, so idling is needed before the
        // notification exists.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's channel id must resolve to a channel actually registered with the
        // manager.
        assertEquals(notification.getChannelId(), manager.getNotificationChannel(notification.getChannelId()).getId());
        PendingIntent tap = notification.contentIntent;
        assertTrue(tap.isImmutable());
        // Tapping the notification must open the same component the launcher would.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(tap).getSavedIntent().getComponent());
    }
}
