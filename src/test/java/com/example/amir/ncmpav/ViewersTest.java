/*
 * Exercises the saved-story viewers under Robolectric: GallaryView for one picture or video,
 * ImageVideoSliderActivity paging the status folder, and GalleryActivity with PhotoViewActivity
 * for the grid and full-screen photos. Before each test, folder() resets the host phone and
 * empties DataModel.status_folder. Each test then writes one-byte files with chosen modification
 * times, so the expected newest-first order is known. Screens are launched with setup() and driven
 * by clicks. They are checked through visibility, texts, started intents, dialogs, toasts and the
 * shadow video view. Work posted to the main looper runs only when the test idles it, sometimes
 * for a set span of time.
 */
package com.example.amir.ncmpav;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.FileManager;
import com.example.amir.ncmpav.utils.Utl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    private Application app;
    /**
     * The status folder path is shared by every test, so folder() empties it before recreating it;
     * otherwise files left by an earlier test would change counts and order.
     */
    private File dir;

    @Before
    public void folder() {
        app = Host.phone(true);
        dir = new File(DataModel.status_folder);
        clear(dir);
        dir.mkdirs();
    }

    /**
     * Deletes everything under d depth-first, children before their folder, so each folder is
     * already empty when delete() runs on it. d itself is kept. A missing d gives null from
     * listFiles(), and then nothing happens.
     */
    private static void clear(File d) {
        File[] files = d.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            files[i].delete();
        }
    }

    /**
     * Creates the folder if needed, then writes a one-byte file and sets its modification time in
     * milliseconds; file(dir, "a.jpg", 1000) gives a.jpg dated one second after the epoch. The
     * content is not a real image or video.
     */
    private File file(File folder, String name, long modified) throws IOException {
        folder.mkdirs();
        File f = new File(folder, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(1);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    /**
     * Starts GallaryView with the file path and media type as the "path" and "type" extras, and
     * returns it after setup() has taken it through create, start and resume.
     */
    private GallaryView open(File f, String type) {
        Intent i = new Intent(app, GallaryView.class).putExtra("path", f.getPath()).putExtra("type", type);
        return Robolectric.buildActivity(GallaryView.class, i).setup().get();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Opens the delete confirmation and clicks one of its buttons; the dialog is the latest one
     * Robolectric recorded, so it must be the one that delete_story just showed.
     */
    private static Dialog answerDelete(GallaryView view, int button) {
        view.findViewById(R.id.delete_story).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void pictureShowsAsSavedStoryAndBackCloses() throws Exception {
        GallaryView view = open(file(dir, "a.jpg", 1000), DataModel.image);
        assertEquals(View.VISIBLE, shown(view, R.id.imageViewLayout));
        assertEquals(View.GONE, shown(view, R.id.Video_view_layout));
        assertEquals(View.GONE, shown(view, R.id.bottomlayout));
        assertEquals("Saved Stories", text(view.getWindow().getDecorView(), R.id.tool_folder_name));
        assertEquals(View.VISIBLE, shown(view, R.id.delete_story));
        ImageView picture = view.findViewById(R.id.scroll_galary_view);
        // The drawable may be set later, so the main looper is idled every 50 ms for up to 100
        // rounds, about five seconds, before the final check.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(picture.getDrawable());
        view.findViewById(R.id.exit_file_scan).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void videoOutsideFolderPlaysWithPauseSeekAndTimes() throws IOException {
        // The clip sits in the temp_del subfolder rather than the status folder itself, the case
        // in which the title is expected to read Preview and delete to be hidden.
        File clip = file(new File(dir, DataModel.temp_del), "v.mp4", 1000);
        GallaryView view = open(clip, DataModel.video);
        View root = view.getWindow().getDecorView();
        assertEquals("Preview", text(root, R.id.tool_folder_name));
        assertEquals(View.GONE, shown(view, R.id.delete_story));
        assertEquals(View.GONE, shown(view, R.id.imageViewLayout));
        assertEquals(View.VISIBLE, shown(view, R.id.bottomlayout));
        VideoView video = view.findViewById(R.id.video_view);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        ImageView play = view.findViewById(R.id.video_view_play);
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        // With a duration of 125000 ms and a position of 65000 ms, the labels read 01:05 (65 s)
        // and 02:05 (125 s), and the seek bar takes the millisecond values as they are.
        shadowOf(video).setDuration(125000);
        video.seekTo(65000);
        // Runs posted work that falls due within 20 ms of looper time, so the labels and bar can
        // catch up with the seek.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals("01:05", text(root, R.id.start_tv));
        assertEquals("02:05", text(root, R.id.end_tv));
        SeekBar bar = view.findViewById(R.id.seek_player);
        assertEquals(125000, bar.getMax());
        assertEquals(65000, bar.getProgress());
    }

    @Test
    public void shareSendsPictureAndChoosesForVideo() throws IOException {
        File picture = file(dir, "a.jpg", 1000);
        open(picture, DataModel.image).findViewById(R.id.share_story).performClick();
        // A picture's share starts the send intent directly, while a video's share starts a
        // chooser that wraps the send intent in EXTRA_INTENT.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        open(file(dir, "b.mp4", 2000), DataModel.video).findViewById(R.id.share_story).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void confirmedDeleteFromCameraGoesHome() throws IOException {
        File first = file(dir, "a.jpg", 1000);
        // Utl.X is static and outlives a single test, so it is set here rather than left from an
        // earlier one.
        Utl.X = 0;
        GallaryView fromCamera = open(first, DataModel.image);
        assertFalse(answerDelete(fromCamera, R.id.dely).isShowing());
        assertFalse(first.exists());
        assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromCamera.isFinishing());
    }

    @Test
    public void cancelledDeleteKeepsFile() throws IOException {
        File picture = file(dir, "a.jpg", 1000);
        GallaryView view = open(picture, DataModel.image);
        assertFalse(answerDelete(view, R.id.cancy).isShowing());
        assertTrue(picture.exists());
        assertFalse(view.isFinishing());
    }

    @Test
    public void sliderPagesFolderPicturesAndPlaysVideos() throws IOException {
        file(dir, "a.jpg", 1000);
        File clip = file(dir, "Clip.mp4", 2000);
        file(dir, "notes.txt", 3000);
        ImageVideoSliderActivity slider = Robolectric.buildActivity(ImageVideoSliderActivity.class).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewPager);
        // The text file is left out; only the picture and the clip make pages.
        assertEquals(2, pager.getAdapter().getCount());
        int videos = 0;
        // Only the pages the pager holds as children are checked, and exactly one of them must
        // show its video view with the clip's path.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            VideoView video = page.findViewById(R.id.sliderVideo);
            if (video.getVisibility() == View.VISIBLE) {
                videos++;
                assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
                page.findViewById(R.id.sliderPlay).performClick();
                assertTrue(video.isPlaying());
            }
        }
        assertEquals(1, videos);
        slider.findViewById(R.id.exit_file_scan).performClick();
        assertTrue(slider.isFinishing());
    }

    @Test
    public void sliderShowsNewestFirstAndOpensEmptyWithoutItsFolder() throws IOException {
        for (int i = 0; i < 3; i++) {
            file(dir, i + ".mp4", 1000);
        }
        File[] listed = dir.listFiles();
        // All three files first get the same time and are then re-dated in listFiles() order, so
        // listed[2] (3000) is the newest whatever order the file system returns; the pager should
        // show listed[2] and then listed[1].
        for (int i = 0; i < listed.length; i++) {
            listed[i].setLastModified(1000 + i * 1000);
        }
        ViewPager pager = Robolectric.buildActivity(ImageVideoSliderActivity.class).setup().get().findViewById(R.id.viewPager);
        // By default a ViewPager keeps one page on each side of the current one, so at page 0 only
        // two pages exist as children.
        for (int i = 0; i < 2; i++) {
            assertEquals(listed[2 - i].getPath(), shadowOf((VideoView) pager.getChildAt(i).findViewById(R.id.sliderVideo)).getVideoPath());
        }
        clear(dir);
        // Removes the folder and its parent to cover the case where the slider's folder does not
        // exist at all; both deletions must succeed, so the parent must hold nothing else.
        assertTrue(dir.delete() && dir.getParentFile().delete());
        pager = Robolectric.buildActivity(ImageVideoSliderActivity.class).setup().get().findViewById(R.id.viewPager);
        assertEquals(0, pager.getAdapter().getCount());
        // Puts the folder back so it exists again after this test.
        dir.mkdirs();
    }

    @Test
    public void leftVideoStopsPollingAndFailedCopiesReportFalse() throws IOException {
        Intent i = new Intent(app, GallaryView.class).putExtra("path", file(dir, "v.mp4", 1000).getPath()).putExtra("type", DataModel.video);
        ActivityController<GallaryView> controller = Robolectric.buildActivity(GallaryView.class, i).setup();
        GallaryView view = controller.get();
        VideoView video = view.findViewById(R.id.video_view);
        // The activity is destroyed before the duration and position change, so after 20 ms of
        // looper time the start label must still read 00:00.
        controller.pause().stop().destroy();
        shadowOf(video).setDuration(125000);
        video.seekTo(65000);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals("00:00", text(view.getWindow().getDecorView(), R.id.start_tv));

        // A file URI to a file that was never written; both copy methods must return false for it.
        Uri missing = Uri.fromFile(new File(dir, "none.jpg"));
        assertFalse(view.copyFileFromUri1(app, missing));
        assertFalse(view.copyFileFromUri(app, missing));
    }

    @Test
    public void galleryOpensPhotoViewAndScrollsToReportedPage() throws IOException {
        File clip = file(dir, "m.mp4", 3000);
        file(dir, "c.jpg", 1000);
        file(dir, "b.jpg", 2000);
        file(dir, "notes.txt", 4000);
        // Called after the files are written and before the gallery opens, so the gallery is
        // expected to list these files.
        FileManager.getInstance().initPhotosPaths();
        // Gives the clip a 125000 ms duration, shown as 02:05 on its cell. The source is keyed on
        // a file URI built with four slashes before the absolute path; the screen's lookup must
        // use the same URI to find it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse("file:////" + clip.getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(3, gallery.manager.getSpanCount());
        // Three cells: the clip dated 3000 first, then b.jpg (2000) and c.jpg (1000). notes.txt is
        // newest but is not listed.
        assertEquals(3, gallery.manager.getItemCount());
        View newest = gallery.manager.findViewByPosition(0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("02:05", text(newest, R.id.txtLength));
        assertEquals(View.GONE, gallery.manager.findViewByPosition(1).findViewById(R.id.iconVideo).getVisibility());

        // Clicking the second cell, b.jpg, must start PhotoViewActivity for a result with request
        // code 100, and the new screen opens at page 1.
        gallery.manager.findViewByPosition(1).findViewById(R.id.img).performClick();
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PhotoViewActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(100, open.requestCode);
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, open.intent).setup().get();
        assertEquals(1, photo.pager.getCurrentItem());
        // The page holding the shared transition name must be the one on screen, at the start and
        // again after jumping to page 2 without animation.
        assertEquals(photo.pager.getScrollX(), named(photo.pager).getLeft());
        photo.pager.setCurrentItem(2, false);
        assertEquals(photo.pager.getScrollX(), named(photo.pager).getLeft());
        // Back hands the current page out as newPosition, and passing that result to
        // onActivityReenter sets the gallery's shared position to 2.
        photo.onBackPressed();
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(2, result.getIntExtra("newPosition", -1));
        gallery.onActivityReenter(Activity.RESULT_OK, result);
        assertEquals(2, gallery.newSharedPos);
    }

    /** The one page carrying the shared "photo" transition name; the shown page is at scrollX. */
    private static View named(ViewGroup pager) {
        // If a second page carries the name, assertNull fails. If none does, null comes back, and
        // the caller's getLeft() throws NullPointerException.
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("photo".equals(ViewCompat.getTransitionName(pager.getChildAt(i)))) {
                assertNull(found);
                found = pager.getChildAt(i);
            }
        }
        return found;
    }

    @Test
    public void turnedGalleryHasFiveColumnsAndKeepsScrollOnRecreate() throws IOException {
        // 100 pictures, each a second newer than the previous one, enough for the grid to scroll.
        for (int i = 0; i < 100; i++) {
            file(dir, i + ".jpg", 1000 + i * 1000);
        }
        FileManager.getInstance().initPhotosPaths();
        // The display is turned 90 degrees before the activity is built, so it lays out for
        // landscape, where five columns are expected instead of three.
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        assertEquals(5, controller.get().manager.getSpanCount());
        controller.get().manager.scrollToPosition(60);
        // 100 ms of looper time lets the scroll lay out before the first fully shown position is
        // read; that position must be past 0 for the recreate check to prove anything.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int first = controller.get().manager.findFirstCompletelyVisibleItemPosition();
        assertTrue(first > 0);
        // recreate() destroys and rebuilds the activity through saved state; the rebuilt grid must
        // start at the same first item.
        controller.recreate();
        assertEquals(first, controller.get().manager.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void gridCellsAreEvenlySpaced() throws IOException {
        for (int i = 0; i < 4; i++) {
            file(dir, i + ".jpg", 1000 + i * 1000);
        }
        FileManager.getInstance().initPhotosPaths();
        GridLayoutManager m = Robolectric.buildActivity(GalleryActivity.class).setup().get().manager;
        View c0 = m.findViewByPosition(0), c1 = m.findViewByPosition(1), c2 = m.findViewByPosition(2);
        // With three columns, each 10 px gap is one cell's right decoration plus the next cell's
        // left. The outer edges get none, and only the second row gets a top gap of 10.
        assertEquals(0, m.getLeftDecorationWidth(c0));
        assertEquals(10, m.getRightDecorationWidth(c0) + m.getLeftDecorationWidth(c1));
        assertEquals(10, m.getRightDecorationWidth(c1) + m.getLeftDecorationWidth(c2));
        assertEquals(0, m.getRightDecorationWidth(c2));
        assertEquals(0, m.getTopDecorationHeight(c0));
        assertEquals(10, m.getTopDecorationHeight(m.findViewByPosition(3)));
    }
}
