package com.example.amir.ncmpav.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.amir.ncmpav.fragment.Recived_File;
import com.example.amir.ncmpav.fragment.Sent_File;

/**
 * MyWork's pages: 0 is Recived_File, 1 is Sent_File. Each new fragment gets the folder through
 * setName, which writes the fragment class's static state, so a fragment made later (as save
 * does) works on the lists on screen.
 */
public class Scan_FilesAdapter extends FragmentStatePagerAdapter {

    private int tabCount;
    private String name, path, type;

    public Scan_FilesAdapter(Context context, FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    public void getName(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Recived_File fragment = new Recived_File();
            fragment.setName(name, path, type);
            return fragment;
        }
        Sent_File fragment = new Sent_File();
        fragment.setName(name, path, type);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
