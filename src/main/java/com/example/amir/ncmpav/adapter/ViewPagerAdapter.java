/*
 * Pager adapter that inflates item_slider for each path and returns the inflated page as the key
 * that isViewFromObject compares by identity. A path ending in ".mp4", in any letter case, shows
 * the VideoView with a play control; any other path is loaded by Glide into the image view.
 */
package com.example.amir.ncmpav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.example.amir.ncmpav.R;

import java.util.ArrayList;

/**
 * One page a file path: a picture is shown, a video gets a play control that starts it.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> list;

    public ViewPagerAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_slider, container, false);
        String path = list.get(position);
        // Only the extension decides: "clip.MP4" counts as a video, while a video with any other
        // extension goes to the image branch.
        if (path.toLowerCase().endsWith(".mp4")) {
            final VideoView video = page.findViewById(R.id.sliderVideo);
            View play = page.findViewById(R.id.sliderPlay);
            video.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play control hides itself on the first tap, so this page's video is
                    // started once, and the page has no control to pause it.
                    v.setVisibility(View.GONE);
                    video.start();
                }
            });
        } else {
            Glide.with(context).load(path).into((ImageView) page.findViewById(R.id.sliderImage));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
