/*
 * Tests the MyWork screen, which lists a folder's files in an images tab and a videos tab, or in
 * received and sent tabs in send/receive mode. The tests also cover file selection, saving,
 * deleting through GallaryView, and the extension filter. Before every test the status folder is
 * emptied and refilled with four files of known age. The static MyWork.finalList is cleared at the
 * same time, because it outlives each screen. Each test then opens the screen through open() and
 * idles the looper, so the fragments are listed before their views are read.
 */
package com.example.amir.ncmpav;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.amir.ncmpav.fragment.Recived_File;
import com.example.amir.ncmpav.fragment.Sent_File;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.ImageFileFilter;
import com.example.amir.ncmpav.utils.Utl;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /**
     * DataModel.status_folder as a File; the fixtures in every test are written under it.
     */
    private File folder;
    /**
     * The MyWork instance from the last open() call; helpers read its fragments and views.
     */
    private MyWork screen;

    @Before
    public void setUp() throws Exception {
        Host.phone(true);
        folder = new File(DataModel.status_folder);
        // finalList is static, so a selection from an earlier test would otherwise leak into this
        // one.
        MyWork.finalList.clear();
        clear(folder);
        // Modification times 1000 to 4000 fix the newest-first order: b.jpg before a.jpg, and
        // w.mp4 before v.mp4.
        file("a.jpg", 1000);
        file("v.mp4", 2000);
        file("b.jpg", 3000);
        file("w.mp4", 4000);
    }

    private static void clear(File dir) {
        // Deletes the folder's contents depth-first but keeps the folder itself; listFiles returns
        // null for a plain or missing file, which ends the recursion.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            files[i].delete();
        }
    }

    private void file(String name, long modified) throws Exception {
        File f = new File(folder, name);
        // Creating parents lets names like Docs/Sent/s.pdf make their subfolders.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // The content "data of " plus the name lets later tests check that a saved or copied file
        // kept its bytes.
        out.write(("data of " + name).getBytes());
        out.close();
        // Set after the write, since writing would otherwise overwrite the time.
        f.setLastModified(modified);
    }

    // As MainActivity.mycreation opens it.
    private void open(String name, String path, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWork.class)
                .putExtra("Name", name).putExtra("path", path).putExtra("type", type);
        screen = Robolectric.buildActivity(MyWork.class, intent).setup().get();
        // Idling lets the listing work posted during setup fill the grids.
        ShadowLooper.idleMainLooper();
    }

    private void open() {
        open(DataModel.recent_story, DataModel.status_folder, DataModel.status_type);
    }

    private <T extends View> T view(Class<?> tab, int id) {
        // Returns the view from the first fragment of the given tab class, or null when no such
        // fragment is attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private GridView grid(Class<?> tab) {
        return view(tab, R.id.sent_file_item);
    }

    private String[] shown(GridView grid) {
        String[] paths = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < paths.length; i++) {
            // Adapter items are path strings; only the file names are compared.
            paths[i] = new File((String) grid.getAdapter().getItem(i)).getName();
        }
        return paths;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void save() {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private int drawn(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsListPicturesThenVideosNewestFirst() {
        open();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // Images and videos each come newest first, by modification time.
        assertArrayEquals(new String[]{"b.jpg", "a.jpg"}, shown(grid(Recived_File.class)));
        assertArrayEquals(new String[]{"w.mp4", "v.mp4"}, shown(grid(Sent_File.class)));
        // The image button shows its pressed drawable while the first tab is current.
        assertEquals(R.drawable.image_press_button, drawn(R.id.image));

        // The video button moves the pager and the tab strip to index 1 and swaps the two buttons'
        // drawables.
        click(R.id.video);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.video_press_button, drawn(R.id.video));
        assertEquals(R.drawable.image_button, drawn(R.id.image));
    }

    @Test
    public void tapOpensGallaryViewWhoseDeleteComesBackRefreshed() {
        open();
        Utl.X = 0;
        // Child 0 of the video grid is w.mp4, the newest video.
        grid(Sent_File.class).getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(GallaryView.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(folder, "w.mp4").getAbsolutePath(), opened.getStringExtra("path"));
        // The type extra is "Videos" for the video grid and "Images" for the image grid.
        assertEquals("Videos", opened.getStringExtra("type"));
        assertEquals(1, Utl.X);

        // Child 1 of the image grid is a.jpg, the older image.
        grid(Recived_File.class).getChildAt(1).performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(new File(folder, "a.jpg").getAbsolutePath(), opened.getStringExtra("path"));
        assertEquals("Images", opened.getStringExtra("type"));

        GallaryView viewer = Robolectric.buildActivity(GallaryView.class, opened).setup().get();
        viewer.findViewById(R.id.delete_story).performClick();
        // Confirming in the dialog deletes the file; the viewer then finishes, and the image grid
        // drops from two files to one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dely).performClick();
        assertTrue(viewer.isFinishing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(1, grid(Recived_File.class).getCount());
    }

    @Test
    public void longPressSelectsTapsToggleAndTabChangeOrBackClears() {
        open();
        GridView images = grid(Recived_File.class);
        String b = new File(folder, "b.jpg").getAbsolutePath(), a = new File(folder, "a.jpg").getAbsolutePath();
        // A long press starts selection mode; after that a tap toggles an item instead of opening
        // it, and finalList keeps the order of selection.
        images.getChildAt(0).performLongClick();
        images.getChildAt(1).performClick();
        assertEquals(Arrays.asList(b, a), MyWork.finalList);
        // Idling lets the grid redraw before the selection mark is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, images.getChildAt(1).findViewById(R.id.selected_mark).getVisibility());
        // Tapping b.jpg again removes it, leaving only a.jpg.
        images.getChildAt(0).performClick();
        assertEquals(Arrays.asList(a), MyWork.finalList);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Switching tabs clears finalList, and the images adapter is out of selection mode on
        // return.
        click(R.id.video);
        assertTrue(MyWork.finalList.isEmpty());
        click(R.id.image);
        assertFalse(Recived_File.adapter_module_list.getSelected());
        click(R.id.video);

        grid(Sent_File.class).getChildAt(0).performLongClick();
        // The exit button clears the selection without closing the screen.
        click(R.id.exit_file_scan);
        assertTrue(MyWork.finalList.isEmpty());
        assertFalse(Sent_File.adapter_module_list.getSelected());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void saveWithNothingSelectedAsksForASelection() {
        open();
        save();
        assertEquals("please select Items First...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAFileOfTheFolderKeepsItWhole() throws Exception {
        open();
        grid(Recived_File.class).getChildAt(0).performLongClick();
        // Selecting a file already inside the folder and saving it must leave its content whole.
        save();
        assertEquals("data of b.jpg", new String(Files.readAllBytes(new File(folder, "b.jpg").toPath())));
        assertEquals("Recent Story saved Succesfully..", ShadowToast.getTextOfLatestToast());

        click(R.id.video);
        grid(Sent_File.class).getChildAt(0).performLongClick();
        save();
        assertEquals("data of w.mp4", new String(Files.readAllBytes(new File(folder, "w.mp4").toPath())));
        assertTrue(MyWork.finalList.isEmpty());
        // A save empties finalList and ends the adapter's selection mode.
        assertFalse(Sent_File.adapter_module_list.getSelected());
    }

    @Test
    public void sentFileCopiesAUriOrReportsTheFailure() throws Exception {
        File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.jpg");
        Files.write(outside.toPath(), "data of o.jpg".getBytes());
        // Copies a file from the cache directory through a file Uri into the status folder,
        // keeping its bytes.
        assertTrue(new Sent_File().copyFileFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(outside)));
        assertEquals("data of o.jpg", new String(Files.readAllBytes(new File(folder, "o.jpg").toPath())));
        File missing = new File(folder, "none.jpg");
        // A missing source makes the Uri copy return false and the File copy return null.
        assertFalse(new Sent_File().copyFileFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(missing)));
        assertNull(Sent_File.copyFileFromUri1(RuntimeEnvironment.getApplication(), missing));
    }

    @Test
    public void sendReceiveModeListsReceivedAndSentFiles() throws Exception {
        // In send/receive mode, files directly under Docs are listed as received and files under
        // Docs/Sent as sent.
        file("Docs/r.pdf", 1000);
        file("Docs/Sent/s.pdf", 1000);
        file("Docs/Sent/n.opus", 2000);
        open(DataModel.Documents, new File(folder, "Docs").getAbsolutePath(), DataModel.send_recive);
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(1, Recived_File.adapter.getItemCount());
        // Only one sent entry is expected, although Docs/Sent holds two files.
        assertEquals(1, Sent_File.adapter.getItemCount());
        RecyclerView received = view(Recived_File.class, R.id.list_recived_file_item1);
        // Long-pressing the first received row selects r.pdf by its absolute path.
        received.getChildAt(0).performLongClick();
        assertEquals(Arrays.asList(new File(folder, "Docs/r.pdf").getAbsolutePath()), MyWork.finalList);
    }

    @Test
    public void hiddenFilesAreLeftOut() throws Exception {
        // Dot-prefixed files are left out, so both grids keep their two entries.
        file(".c.jpg", 5000);
        file(".x.mp4", 5000);
        open();
        assertEquals(2, grid(Recived_File.class).getCount());
        assertEquals(2, grid(Sent_File.class).getCount());
    }

    @Test
    public void missingFolderGivesTheToast() {
        // A folder that does not exist yields a toast instead of a listing.
        open(DataModel.recent_story, new File(folder, "none").getAbsolutePath(), DataModel.status_type);
        assertEquals("Please Create Image and Video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extensionsDecideTheGroup() {
        ImageFileFilter filter = new ImageFileFilter();
        // Extensions are matched without regard to case, as x.JPG shows.
        assertTrue(filter.acceptImage(new File("x.JPG")) && filter.acceptImage(new File("x.png")));
        assertTrue(filter.acceptVideo(new File("x.mp4")) && filter.acceptVideo(new File("x.3gp")));
        assertTrue(filter.acceptAudio(new File("x.mp3")) && filter.acceptAudio(new File("x.opus")));
        // Each extension belongs to one group only, and a name that is only "mp4", with no dot, is
        // not taken as a video.
        assertFalse(filter.acceptImage(new File("x.mp4")) || filter.acceptVideo(new File("x.jpg"))
                || filter.acceptAudio(new File("x.mp4")) || filter.acceptVideo(new File("mp4")));
    }
}
