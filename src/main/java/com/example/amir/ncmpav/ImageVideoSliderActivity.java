/*
 * Shows every .jpg and .mp4 file in DataModel.status_folder as a page of a full-screen ViewPager,
 * newest first. onCreate sets the fullscreen flag before inflating the layout, then calls init,
 * setSize and click in that order, because the last two use the back view that init looks up. It
 * then scans the folder, keeps paths by their lowercased extension, sorts them by modification
 * time and hands the list to ViewPagerAdapter. MyTimerTask, when a Timer runs it, steps the pager
 * forward on the UI thread.
 */
package com.example.amir.ncmpav;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.amir.ncmpav.adapter.ViewPagerAdapter;
import com.example.amir.ncmpav.model.DataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class ImageVideoSliderActivity extends AppCompatActivity {

    ViewPager viewPager;

    ImageView back;

    ViewPagerAdapter viewPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagevideoslider);
        // init must come before setSize and click, since both dereference back and would throw a
        // NullPointerException if it were still unset.
        init();
        setSize();
        click();

        ArrayList<String> dataList = new ArrayList<>();
        File f = new File(DataModel.status_folder);
        if (!f.exists()) {
            // mkdir creates only the last directory of the path, so if a parent is missing it
            // fails and listFiles below returns null.
            f.mkdir();
        }
        File[] files = f.listFiles();
        // listFiles returns null when the folder is missing or unreadable; the slider is then empty.
        if (files == null) files = new File[0];
        for (File file : files) {
            // The path is lowercased only for the test, so names such as "A.JPG" or "b.Mp4" match,
            // while the path stored in the list keeps its original case.
            String stringPath = file.getPath().toLowerCase();

            if (stringPath.endsWith(".jpg")||(stringPath.endsWith(".mp4")))
            {
                dataList.add(file.getPath());
            }

        }

        // newest first
        Collections.sort(dataList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                File file1 = new File(o1);
                File file2 = new File(o2);
                // The longs are compared rather than subtracted, so no cast of a large difference
                // to int can flip the sign; a file modified at 2000 ms returns -1 against one at
                // 1000 ms and sorts first, and equal times keep their listFiles order because
                // Collections.sort is stable.
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        viewPagerAdapter = new ViewPagerAdapter(this,dataList);
        viewPager.setAdapter(viewPagerAdapter);

    }

    private void click() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setSize() {
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        // Sizes scale from a 1080x1920 reference screen, multiplying before dividing to keep
        // integer precision; on a 720x1280 screen the toolbar is 150*1280/1920 = 100 px tall.
        findViewById(R.id.tool).setLayoutParams(new LinearLayout.LayoutParams(width, 150*height/1920));

        // On a 720x1280 screen the back button is 90*720/1080 = 60 by 90*1280/1920 = 60 px, with a
        // left margin of 20*720/1080 = 13 px after truncation.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(90*width/1080, 90*height/1920);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.setMargins(20*width/1080,0,0,0);
        back.setLayoutParams(backParams);



    }

    private void init() {

        back = findViewById(R.id.exit_file_scan);

        viewPager = findViewById(R.id.viewPager);
    }

    // advances the pager through the first five pages, then back to the start
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's background thread, so the page change is
            // posted to the UI thread, where ViewPager must be touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A current item of 4 or any higher index wraps to page 0.
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1);
                    } else if (viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(2);
                    } else if (viewPager.getCurrentItem() == 2) {
                        viewPager.setCurrentItem(3);
                    } else if (viewPager.getCurrentItem() == 3) {
                        viewPager.setCurrentItem(4);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }
}
