package com.example.amir.ncmpav.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes views given in pixels of a 1080x1920 screen, scaled to this screen. X tells GallaryView
 * where it was opened from (0 camera, 1 My creations).
 */
public class Utl {

    public static int X;

    private static int w(Context context, int w) {
        return w * context.getResources().getDisplayMetrics().widthPixels / 1080;
    }

    private static int h(Context context, int h) {
        return h * context.getResources().getDisplayMetrics().heightPixels / 1920;
    }

    public static void SetUILinear(Context context, View view, int w, int h) {
        view.setLayoutParams(new LinearLayout.LayoutParams(w(context, w), h(context, h)));
    }

    /**
     * For a dialog box: both sides follow the screen width, so the box keeps its shape on taller
     * screens, and the view keeps the layout params of whatever parent it has.
     */
    public static void SetUILinearVivo(Context context, View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w(context, w);
        params.height = w(context, h);
        view.setLayoutParams(params);
    }

    public static void SetUIRelative(Context context, View view, int w, int h) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(w(context, w), h(context, h)));
    }
}
