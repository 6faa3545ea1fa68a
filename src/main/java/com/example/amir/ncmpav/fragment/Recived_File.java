/*
 * Fragment for the first tab. It fills a static path list from the folder given to setName and
 * shows it either in a GridView with Adapter_Module_List or in a RecyclerView with
 * List_dataAdapter. onCreateView calls get_list before it reads is_grid, so the layout follows the
 * folder just scanned. Every field is static, so all instances and the static helpers read the
 * last values setName stored.
 */
package com.example.amir.ncmpav.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amir.ncmpav.R;
import com.example.amir.ncmpav.adapter.Adapter_Module_List;
import com.example.amir.ncmpav.adapter.List_dataAdapter;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.ImageFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sent_File's twin for the first tab: the pictures of the folder in status mode, the folder's own
 * files in send/receive mode. State is static, like Sent_File's.
 */
public class Recived_File extends Fragment {

    /**
     * Set by whichever instance last created its view; code outside the fragment reaches the
     * adapter on screen through these.
     */
    public static Adapter_Module_List adapter_module_list;
    public static List_dataAdapter adapter;
    public static boolean is_grid = true;
    /**
     * Written by setName and read by get_list, so setName must run before get_list or
     * onCreateView.
     */
    static String path, name, type;
    static Context mContext;
    /**
     * One list for the whole class; get_list refills it in place, so adapters built over it show
     * the new contents after a notify call.
     */
    static ArrayList<String> list = new ArrayList<>();

    public void setName(String name, String path, String type) {
        Recived_File.path = path;
        Recived_File.name = name;
        Recived_File.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sent__file, container, false);
        mContext = getContext();
        GridView grid_view = v.findViewById(R.id.sent_file_item);
        RecyclerView list_recived_file_item = v.findViewById(R.id.list_recived_file_item1);

        get_list();

        // get_list has just set is_grid, but when no file reached that assignment, as with an
        // empty folder, it keeps its value from an earlier scan.
        if (is_grid) {
            list_recived_file_item.setVisibility(View.GONE);
            adapter_module_list = new Adapter_Module_List(getContext(), R.layout.gallarydirectory, list, name, type);
            grid_view.setAdapter(adapter_module_list);
        } else {
            grid_view.setVisibility(View.GONE);
            list_recived_file_item.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new List_dataAdapter(getContext(), list, name);
            list_recived_file_item.setAdapter(adapter);
        }
        return v;
    }

    /**
     * Rebuilds the shared list in place, newest first: the pictures in path (status type) or the
     * files in path (send/receive type). Hidden entries and folders are left out.
     */
    public static void get_list() {
        list.clear();
        File[] f = new File(path).listFiles();
        // listFiles returns null when path is not a readable directory, for example when it is
        // missing; the list then stays empty and a toast asks the user to create media.
        if (f == null) {
            Toast.makeText(mContext, "Please Create Image and Video", Toast.LENGTH_LONG).show();
            return;
        }
        Arrays.sort(f, new Comparator<File>() {
            public int compare(File o1, File o2) {
                // Comparing o2 to o1 sorts in descending order: a file modified at time 2000 comes
                // before one modified at time 1000.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        ImageFileFilter imageFileFilter = new ImageFileFilter();
        for (File file : f) {
            if (file.getName().startsWith(".") || !file.isFile()) {
                continue;
            }
            if (type.equals(DataModel.status_type)) {
                if (imageFileFilter.acceptImage(file)) {
                    is_grid = true;
                    list.add(file.getAbsolutePath());
                }
            } else {
                // Same choice as Sent_File: media categories use the grid, anything else the list.
                is_grid = name.equals(DataModel.image) || name.equals(DataModel.video) || name.equals("Gifs") ||
                        name.equals(DataModel.profile) || name.equals(DataModel.Wallpaper);
                // In the list layout, names ending in "opus" are left out; in the grid layout
                // every file is kept.
                if (is_grid || !file.getName().endsWith("opus")) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Copies each listed file into DataModel.application_folder under its own name. A file that
     * already is in that folder is left as it is: opening it for output would empty it.
     */
    public static void copyFileFromUri(Context context, List<String> list) {
        try {
            File saveDir = new File(DataModel.application_folder);
            saveDir.mkdirs();
            for (String s : list) {
                File source = new File(s);
                File out = new File(saveDir, source.getName());
                // Canonical forms resolve "..", symbolic links and relative parts, so a source
                // already in application_folder is recognised even when its path is written
                // differently.
                if (out.getCanonicalFile().equals(source.getCanonicalFile())) {
                    continue;
                }
                InputStream input = new FileInputStream(source);
                OutputStream output = new FileOutputStream(out);
                byte[] buffer = new byte[1000];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
                input.close();
                output.close();
            }
            // Uses the static name from the last setName call, and shows only if every file was
            // copied without an exception.
            Toast.makeText(context, name + " saved Succesfully..", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
        }
    }
}
