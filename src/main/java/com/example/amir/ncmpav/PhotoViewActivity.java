/*
 * Makes a ViewPager the whole content view, with an inline adapter that takes its page count and
 * images from the FileManager singleton, so the pager steps through FileManager's files by
 * position. Glide loads each page from the URI that FileManager gives for that position.
 */
package com.example.amir.ncmpav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.example.amir.ncmpav.utils.FileManager;

/**
 * FileManager's files one a page, from the "pos" extra. The shown page carries the "photo"
 * transition name and is kept as the result's "newPosition", for whichever way the screen is left.
 */
public class PhotoViewActivity extends AppCompatActivity {
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return FileManager.getInstance().getFilesCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // its key only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(PhotoViewActivity.this);
                Glide.with(PhotoViewActivity.this).load(FileManager.getInstance().getUriForPosition(position)).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // The pager calls setPrimaryItem when it settles on a page. The transition name
            // therefore moves to the current child alone, and the result is overwritten each time,
            // so finishing by any route returns the last page shown.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    ViewCompat.setTransitionName(child, child == object ? "photo" : null);
                }
                setResult(RESULT_OK, new Intent().putExtra("newPosition", position));
            }
        });
        // With no "pos" extra the pager opens at the first page.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
