/*
 * ArrayAdapter over file paths. It fills each recycled cell with a Glide thumbnail and with a
 * selected mark taken from MyWork.finalList, the static selection list it shares with
 * List_dataAdapter. A long press turns on the adapter's select mode and adds the path; after that
 * a tap toggles the path's membership, and each change calls notifyDataSetChanged so the marks are
 * redrawn. Outside select mode a tap passes the path to open.
 */
package com.example.amir.ncmpav.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.amir.ncmpav.GallaryView;
import com.example.amir.ncmpav.MyWork;
import com.example.amir.ncmpav.R;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.ImageFileFilter;
import com.example.amir.ncmpav.utils.Utl;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of thumbnails (Glide draws a frame for a video). A long press starts select mode and
 * selects the cell; in select mode a tap toggles the cell in MyWork.finalList, otherwise it opens
 * the file in GallaryView.
 */
public class Adapter_Module_List extends ArrayAdapter<String> {

    private Context context;
    private int layoutId;
    /**
     * Select mode. In this class it only turns on, through a long press or setSelected; turning it
     * off is left to setSelected.
     */
    private boolean selected;

    public Adapter_Module_List(Context context, int layoutId, ArrayList<String> list, String name, String type) {
        super(context, layoutId, list);
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final String path = getItem(position);
        Glide.with(context).load(new File(path)).into((ImageView) convertView.findViewById(R.id.thumbnail));
        convertView.findViewById(R.id.selected_mark).setVisibility(MyWork.finalList.contains(path) ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because a recycled cell may have shown another
        // path; the listeners capture this call's path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    toggle(path);
                    notifyDataSetChanged();
                } else {
                    open(context, path);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected = true;
                select(path);
                notifyDataSetChanged();
                return true;
            }
        });
        return convertView;
    }

    /**
     * Adds the path only when it is absent, so a second long press on the same path still leaves
     * one entry.
     */
    static void select(String path) {
        if (!MyWork.finalList.contains(path)) {
            MyWork.finalList.add(path);
        }
    }

    static void toggle(String path) {
        // remove returns true when the path was present, so one call deselects a selected path and
        // selects an unselected one.
        if (!MyWork.finalList.remove(path)) {
            MyWork.finalList.add(path);
        }
    }

    // Opens the file the way CameraActivity does; Utl.X = 1 makes a delete there come back here.
    static void open(Context context, String path) {
        Utl.X = 1;
        Intent intent = new Intent(context, GallaryView.class);
        intent.putExtra("path", path);
        intent.putExtra("type", new ImageFileFilter().acceptVideo(new File(path)) ? DataModel.video : DataModel.image);
        context.startActivity(intent);
    }
}
