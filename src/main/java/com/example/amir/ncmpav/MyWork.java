/*
 * Lists the files under a folder path received from the launching intent, either as one flat grid
 * or list, or as two pages served by Scan_FilesAdapter with the Recived_File and Sent_File
 * fragments. For four name categories, get_list and open_list fill the list field, which feeds a
 * grid adapter or a two-column RecyclerView. Any other name gets tabs and a ViewPager that stay in
 * sync in both directions. The static finalList is cleared whenever a selection is reset, and save
 * passes it to the current page's fragment. Back first leaves selection mode and closes only on a
 * second press; banner ads are loaded alongside.
 */
package com.example.amir.ncmpav;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.example.amir.ncmpav.adapter.Adapter_Module_List;
import com.example.amir.ncmpav.adapter.List_dataAdapter;
import com.example.amir.ncmpav.adapter.Scan_FilesAdapter;
import com.example.amir.ncmpav.fragment.Recived_File;
import com.example.amir.ncmpav.fragment.Sent_File;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.Helper;
import com.example.amir.ncmpav.utils.ImageFileFilter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.tapdaq.sdk.TMBannerAdView;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads static fields of Recived_File and Sent_File (is_grid, adapter, adapter_module_list), so
 * those must be set before paging, back or save reach them.
 */
public class MyWork extends AppCompatActivity {

    ImageView back, image, video;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Absolute paths gathered by get_list for the flat modes; each get_list call clears it first.
     */
    ArrayList<String> list = new ArrayList<>();
    Scan_FilesAdapter adapter;
    /**
     * Static, so it is shared by every instance and with the fragments; save hands it to the
     * current fragment, and every selection reset clears it.
     */
    public static ArrayList<String> finalList = new ArrayList<String>();
    TextView tool_folder_name;
    GridView grid_files;
    RecyclerView single_list_file;
    /**
     * Overwritten from intent extras in onCreate; type and name must be present there, because
     * equals is called on them directly.
     */
    String name = "", path = "", type = "";
    String mimeType;
    MimeTypeMap myMime;
    LinearLayout lin;
    Adapter_Module_List adapter_module_list;
    List_dataAdapter adapter_rc;
    /**
     * Set only inside get_list's loop, so an empty or unreadable folder leaves it false and the
     * RecyclerView branch is used.
     */
    boolean is_Grid;
    ImageFileFilter imageFileFilter;

    @Override
    public void onBackPressed() {
        // Routed through back_process so that a press while items are selected clears the
        // selection instead of closing.
        back_process();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar; the flag is added before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mywork);

        // The adaptive banner is requested only when a connected network exists.
        if (isNetworkAvailable()) {
            loadBanner();
        }

       // Not cancelable, and dismissed in both branches at the end of onCreate, so it only covers
       // setup.
       final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tool_folder_name = findViewById(R.id.tool_folder_name);
        grid_files = findViewById(R.id.grid_files);
        back = findViewById(R.id.exit_file_scan);
        single_list_file = findViewById(R.id.single_list_file);

        image = findViewById(R.id.image);
        video = findViewById(R.id.video);
        lin = findViewById(R.id.lin);

        // Loads into the adBanner view; if loading fails, BannerListener hides that view and shows
        // startAppBanner in its place.
        TMBannerAdView bannerAdView = findViewById(R.id.adBanner);
        bannerAdView.load(this, TMBannerAdSizes.STANDARD, new BannerListener());

        TMBannerAdView tmBannerAdView = findViewById(R.id.adBanner);
        tmBannerAdView.load(this, "st_banner_ad", TMBannerAdSizes.STANDARD, new BannerListener());

        // The two buttons act as page switches; the page listener below then updates the tab and
        // the button images.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);

            }
        });

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("Name");
        path = intent.getStringExtra("path");

        Log.e("name", "" + name);
        Log.e("path", "" + path);
        // Must run after the views above are looked up, since it sets layout params on back, lin,
        // image and video.
        setSize();

        // Hidden by default and shown again only in the flat grid branch.
        grid_files.setVisibility(View.GONE);
        // For send_recive, the four flat categories get one list and every other name gets two
        // tabs; status_type always gets two tabs. Any other type adds no tabs, so the tab count
        // passed to the pager adapter is zero.
        if (type.equals(DataModel.send_recive)) {

            if (name.equals(DataModel.Voices) || name.equals(DataModel.Wallpaper) || name.equals(DataModel.database) || name.equals(DataModel.profile)) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                grid_files.setVisibility(View.VISIBLE);
                // Must precede the is_Grid test, because get_list is what sets is_Grid.
                get_list();
                Log.e("listSize", list.size() + "..");

                if (is_Grid) {
                    single_list_file.setVisibility(View.GONE);
                    grid_files.setVisibility(View.VISIBLE);
                    adapter_module_list = new Adapter_Module_List(this, R.layout.gallarydirectory, list,name,type);
                    grid_files.setAdapter(adapter_module_list);
                } else {
                    grid_files.setVisibility(View.GONE);
                    single_list_file.setVisibility(View.VISIBLE);
                    single_list_file.setHasFixedSize(true);
                    single_list_file.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    // Replaces the linear manager set on the line above, so the list shows two
                    // columns.
                    single_list_file.setLayoutManager(new GridLayoutManager(this, 2));
                    adapter_rc = new List_dataAdapter(this, list,name);
                    single_list_file.setAdapter(adapter_rc);
                }


            } else {
                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_1));
                tabLayout.getTabAt(0).select();
                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab2));
            }
        } else if (type.equals(DataModel.status_type)) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_images));
            tabLayout.getTabAt(0).select();
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.video_tab_btn));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The same four-name test as above, negated: pages are built whenever name is not a flat
        // category, whatever the type.
        if (!name.equals(DataModel.Voices) && !name.equals(DataModel.Wallpaper) && !name.equals(DataModel.database) && !name.equals(DataModel.profile)) {
            // Built with the current tab count, so the number of pages matches the tabs added
            // above.
            adapter = new Scan_FilesAdapter(MyWork.this, getSupportFragmentManager(), tabLayout.getTabCount());
            adapter.getName(name, path, type);
            viewPager.setAdapter(adapter);
            dialog.dismiss();
            // Keeps the tab indicator following swipes; the listener below handles the rest of a
            // page change.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    resetButtons();
                    if (position == 0) {
                        tabLayout.getTabAt(0).select();
                        image.setImageResource(R.drawable.image_press_button);
                        finalList.clear();
                        Recived_File.get_list();
                        if (Recived_File.is_grid) {
                            Recived_File.adapter_module_list.setSelected(false);
                            Recived_File.adapter_module_list.notifyDataSetChanged();
                        } else {
                            Recived_File.adapter.setSelected(false);
                            Recived_File.adapter.notifyDataSetChanged();
                        }
                    } else {
                        tabLayout.getTabAt(1).select();
                        video.setImageResource(R.drawable.video_press_button);
                        finalList.clear();
                        Sent_File.get_list();
                        if (Sent_File.is_grid) {
                            Sent_File.adapter_module_list.setSelected(false);
                            Sent_File.adapter_module_list.notifyDataSetChanged();
                        } else {
                            Sent_File.adapter.setSelected(false);
                            Sent_File.adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Tab taps move the pager, which then fires onPageSelected above.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    tabLayout.getTabAt(tab.getPosition()).select();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }else dialog.dismiss();
    }

    // Sizes are scaled from a 1080x1920 reference layout
    private void setSize() {

        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;

        View rl = findViewById(R.id.tool);
        // Multiplying before dividing keeps integer precision; on a 720x1280 screen the toolbar
        // gets full width and 1280*150/1920 = 100 px of height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height * 150 / 1920);
        rl.setLayoutParams(params);

        // On 720x1280 the back button is 720*90/1080 = 60 px wide and 1280*90/1920 = 60 px tall,
        // with a left margin of 26 px.
        params = new RelativeLayout.LayoutParams(width * 90 / 1080, height * 90 / 1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(width * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(params);

        // The button strip sits under the toolbar at 742/1080 of the width, with a top margin of
        // 80/1920 of the height.
        params = new RelativeLayout.LayoutParams(width * 742 / 1080, height * 142 / 1920);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.tool);
        params.setMargins(0, height * 80 / 1920, 0, 0);
        lin.setLayoutParams(params);

        // Two 364-wide buttons plus a 10 margin total 738, which fits inside the 742-wide strip at
        // the same scale.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width * 364 / 1080, height * 118 / 1920);
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.setMargins(width * 10 / 1080, 0, 0, 0);
        image.setLayoutParams(buttonParams);

        // The second button has no margin; only the first is spaced from the edge.
        buttonParams = new LinearLayout.LayoutParams(width * 364 / 1080, height * 118 / 1920);
        buttonParams.gravity = Gravity.CENTER;
        video.setLayoutParams(buttonParams);
    }

    /**
     * Requires type to be status_type or send_recive; otherwise root stays null and listFiles
     * throws.
     */
    private void get_list() {

        list.clear();
        File root = null;
        if (type.equals(DataModel.status_type)) {
            root = new File(path);
        } else if (type.equals(DataModel.send_recive)) {
            root = new File(path);
        }

        // Created here, and open_list relies on it, so open_list must only run through get_list.
        imageFileFilter = new ImageFileFilter();

        // This local array shadows the list field, which is why results are added through
        // this.list.
        File[] list = root.listFiles();
        // listFiles() returns null when the folder is missing or unreadable
        if (list == null) {
            return;
        }

        // Newest files first
        Arrays.sort(list, new Comparator<File>() {
            public int compare(File o1, File o2) {

                // Comparing directly, instead of subtracting two long timestamps into an int,
                // avoids overflow; a newer o1 returns -1 and sorts first.
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        String TAG = "Files";
        Log.e(TAG, "Size: " + list.length);
        for (int i = 0; i < list.length; i++) {
            if (list != null) {
                // Skips hidden entries whose names begin with a dot; this test applies only at
                // this top level, not inside open_list.
                if (!list[i].getName().substring(0, 1).equals(".")) {

                    if (type.equals(DataModel.status_type)) {
                        if (imageFileFilter.acceptVideo(list[i])) {
                            this.list.add(list[i].getAbsolutePath());
                        }
                    } else {
                        // These literal names pick the grid; name is fixed for the loop, so every
                        // entry sets the same is_Grid value.
                        if (name.equals("Images") || name.equals("Videos") || name.equals("Gifs") || name.equals("Profile Photos") || name.equals("Wallpaper")) {
                            is_Grid = true;
                            Log.e("hello", "==" + name);
                            this.list.add(list[i].getAbsolutePath());
                        } else {
                            is_Grid = false;
                            // Other categories walk each top-level entry for audio files. A plain
                            // file at this level is not a directory, so open_list adds nothing for
                            // it.
                            open_list(list[i]);
                        }
                    }
                }
            }
        }
    }

    // Recursively collects audio files below the given directory
    public void open_list(File file) {

        // A non-directory returns without effect. In a folder, audio files are added and every
        // other entry is recursed into, so subfolders at any depth are searched.
        if (file.isDirectory()) {
            File[] flist = file.listFiles();

            for (int j = 0; flist != null && j < flist.length; j++) {
                if (imageFileFilter.acceptAudio(flist[j])) {
                    list.add(flist[j].getAbsolutePath());
                } else open_list(flist[j]);
            }
        }
    }

    /**
     * Takes a View so it can serve as an onClick handler bound from a layout.
     */
    public void back(View view) {
        back_process();
    }

    public void back_process() {

        // Reset on every back press, whether or not the activity then finishes.
        Helper.isFromScreen = 0;

        if (name.equals(DataModel.Voices) || name.equals(DataModel.Wallpaper) || name.equals(DataModel.database) || name.equals(DataModel.profile)) {
            if (is_Grid) {
                // In selection mode, a press clears finalList, rebuilds the list from disk and
                // leaves selection mode; otherwise it closes the screen.
                if (adapter_module_list.getSelected()) {
                    finalList.clear();
                    get_list();
                    adapter_module_list.setSelected(false);
                    adapter_module_list.notifyDataSetChanged();
                } else {
                    finish();
                }
            } else {
                if (adapter_rc.getSelected()) {
                    finalList.clear();
                    get_list();
                    adapter_rc.setSelected(false);
                    adapter_rc.notifyDataSetChanged();
                } else {
                    finish();
                }
            }
        } else {
            // In both tab modes a selection is only cleared, and a second press closes.
            if (Sent_File.is_grid || Recived_File.is_grid) {
                // If either fragment is in grid mode, both fragments' adapter_module_list fields
                // are read, so both must already exist.
                if (Sent_File.adapter_module_list.getSelected() || Recived_File.adapter_module_list.getSelected()) {
                    finalList.clear();
                    Recived_File.get_list();
                    Recived_File.adapter_module_list.setSelected(false);
                    Recived_File.adapter_module_list.notifyDataSetChanged();

                    Sent_File.get_list();
                    Sent_File.adapter_module_list.setSelected(false);
                    Sent_File.adapter_module_list.notifyDataSetChanged();
                } else {
                    finish();
                }
            } else {
                // The list-mode counterpart reads both fragments' adapter fields the same way.
                if (Sent_File.adapter.getSelected() || Recived_File.adapter.getSelected()) {
                    finalList.clear();
                    Recived_File.get_list();
                    Recived_File.adapter.setSelected(false);
                    Recived_File.adapter.notifyDataSetChanged();

                    Sent_File.get_list();
                    Sent_File.adapter.setSelected(false);
                    Sent_File.adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            }
        }
    }

    public void save(View view) {

        // The fragment for the current page decides which class's copy runs; adapter exists only
        // in paged mode, so save belongs to that mode.
        Fragment f = adapter.getItem(viewPager.getCurrentItem());

        if (f instanceof Recived_File) {

            // An empty selection only shows a toast; in both cases the selection is then cleared
            // and the adapter leaves selection mode.
            if (finalList.size() != 0) {
                Recived_File fragment = (Recived_File) f;
                fragment.copyFileFromUri(this, finalList);
            } else {
                Toast.makeText(this, "please select Items First...", Toast.LENGTH_SHORT).show();
            }

            finalList.clear();
            if (Recived_File.is_grid) {
                Recived_File.adapter_module_list.setSelected(false);
                Recived_File.adapter_module_list.notifyDataSetChanged();
            } else {
                Recived_File.adapter.setSelected(false);
                Recived_File.adapter.notifyDataSetChanged();
            }
        } else if (f instanceof Sent_File) {
            if (finalList.size() != 0) {
                Sent_File fragment = (Sent_File) f;
                fragment.copyFileFromUri(this, finalList);
            } else {
                Toast.makeText(this, "please select Items First...", Toast.LENGTH_SHORT).show();
            }
            finalList.clear();
            if (Sent_File.is_grid) {
                Sent_File.adapter_module_list.setSelected(false);
                Sent_File.adapter_module_list.notifyDataSetChanged();
            } else {
                Sent_File.adapter.setSelected(false);
                Sent_File.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cuts off any query, takes the text after the last dot, trims it at a percent sign or slash,
     * then lowercases it. For "a/Song.MP3?x=1" this gives "mp3", for "clip.jpg%20b" it gives
     * "jpg", and with no dot it returns null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * Restores both unpressed images; onPageSelected then sets the pressed image for the new page.
     */
    public void resetButtons() {
        image.setImageResource(R.drawable.image_button);
        video.setImageResource(R.drawable.video_button);
    }

    private FrameLayout adContainerView;
    AdView adView;

    /**
     * The adaptive size is set before loadAd, as the Mobile Ads SDK requires. layADs gets the
     * banner's height, converted from dp to pixels, so the layout reserves exactly that space.
     * ConsentSDK builds the request.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        View layADs = findViewById(R.id.layADs);
        layADs.getLayoutParams().height = (int) Helper.convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts to dp for the adaptive size; a 1080 px wide screen at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();  // Need ACCESS_NETWORK_STATE permission
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnected(); // Checks if connected to a network, if not this will return false
    }

    /**
     * Only a failed load acts, swapping the banner views; the other callbacks are left empty.
     */
    public class BannerListener extends TMAdListener {
        @Override
        public void didLoad() {
        }

        @Override
        public void didFailToLoad(TMAdError error) {
            findViewById(R.id.adBanner).setVisibility(View.GONE);
            findViewById(R.id.startAppBanner).setVisibility(View.VISIBLE);
        }

        @Override
        public void didClick() {
        }

        @Override
        public void didRefresh() {
        }

        @Override
        public void didFailToRefresh(TMAdError error) {
        }
    }
}
