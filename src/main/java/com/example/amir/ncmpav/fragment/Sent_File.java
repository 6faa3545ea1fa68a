/*
 * Shows the files of one folder as a grid or a list, and acts on selected paths by deleting,
 * copying into DataModel.application_folder or sharing them. setName stores the folder, category
 * name and type in static fields. onCreateView then calls get_list, which fills the static list
 * newest first and sets is_grid, and is_grid picks which of the two adapters is built over that
 * list. deleteimgs and share read the selection from MyWork.finalList, while the list form of
 * copyFileFromUri takes it as an argument; all three then reset whichever adapter is_grid names,
 * so onCreateView must have built it first. The folder, list, adapters and layout flag are static,
 * so every instance shares them.
 */
package com.example.amir.ncmpav.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amir.ncmpav.MyWork;
import com.example.amir.ncmpav.R;
import com.example.amir.ncmpav.adapter.Adapter_Module_List;
import com.example.amir.ncmpav.adapter.List_dataAdapter;
import com.example.amir.ncmpav.model.DataModel;
import com.example.amir.ncmpav.utils.ImageFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Sent_File extends Fragment {

    /**
     * Used when is_grid is true; it is static so the static delete, copy and share methods can
     * reset its selection.
     */
    public static Adapter_Module_List adapter_module_list;
    GridView grid_view;
    RecyclerView list_recived_file_item;
    /**
     * The list-mode counterpart of adapter_module_list, built when is_grid is false.
     */
    public static List_dataAdapter adapter;
    /**
     * Set by setName and read by get_list: path is the folder, type picks how it is read, and name
     * picks grid or list display and appears in the copy toast.
     */
    static String path, name, type;
    /**
     * Decided by get_list from name and type; it keeps its previous value when no listed file
     * reaches the code that sets it.
     */
    public static boolean is_grid = true;
    /**
     * Set in onCreateView and used by get_list for its toast when the folder can't be listed.
     */
    static Context mContext;
    static ImageFileFilter imageFileFilter;
    /**
     * Absolute paths of the displayed files; get_list clears and refills this one object, which is
     * the list both adapters were given.
     */
    static ArrayList<String> list = new ArrayList<>();
    private OnFragmentInteractionListener mListener;


    /**
     * Writes the static fields, so it must run before onCreateView, whose get_list call reads type
     * and path.
     */
    public void setName(String name, String path, String type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }


    public Sent_File() {
        // Required empty public constructor
    }


    /**
     * Both arguments are ignored; the folder and category come from setName.
     */
    public static Sent_File newInstance(String param1, String param2) {
        Sent_File fragment = new Sent_File();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_sent__file, container, false);
        // Stored before get_list runs, since get_list shows its toast through it.
        mContext=getContext();
        grid_view = v.findViewById(R.id.sent_file_item);
        list_recived_file_item = v.findViewById(R.id.list_recived_file_item1);

        // Must run before the branch below, since it sets is_grid and fills list for the adapter.
        get_list();

        if (is_grid == true) {
            grid_view.setVisibility(View.VISIBLE);
            list_recived_file_item.setVisibility(View.GONE);
            adapter_module_list = new Adapter_Module_List(getContext(), R.layout.gallarydirectory, list, name, type);
            grid_view.setAdapter(adapter_module_list);

        } else {
            grid_view.setVisibility(View.GONE);
            list_recived_file_item.setVisibility(View.VISIBLE);
            list_recived_file_item.setHasFixedSize(true);
            list_recived_file_item.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new List_dataAdapter(getContext(), list, name);
            list_recived_file_item.setAdapter(adapter);
        }

        return v;
    }

    /**
     * Rebuilds list from the folder named by path and type, and sets is_grid as a side effect. For
     * send_recive the files come from a Sent subfolder: path "/x" gives "/x/Sent/". When listFiles
     * returns null (missing folder, not a directory or an I/O error) a toast is shown and list
     * stays empty.
     */
    public static void get_list() {

        // Cleared first so repeated calls, such as the one from deleteimgs, don't append
        // duplicates.
        list.clear();

        File dir;

        if (type.equals(DataModel.status_type)) {

            dir = new File(path);

        } else if (type.equals(DataModel.send_recive)) {

            dir = new File(path + "/Sent/");

        } else {
            dir = null;
        }


        imageFileFilter = new ImageFileFilter();
        File[] f = dir.listFiles();
        if (f == null) {
            Toast.makeText(mContext, "Please Create Image and Video", Toast.LENGTH_LONG).show();
        }

        if (f != null) {
            // newest files first
            Arrays.sort(f, new Comparator<File>() {
                public int compare(File o1, File o2) {

                    // Returning 0 for equal times keeps those files in listFiles order, since
                    // Arrays.sort on objects is stable.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });

        }
        if (f != null) {
            for (int i = 0; i < f.length; i++) {
                if (f != null) {
                    if (f[i].getName().substring(0, 1).equals(".")) {
                        // hidden files are skipped
                    } else {
                        // Status folders keep only what ImageFileFilter.acceptVideo accepts and
                        // always show as a grid; other folders keep every file, or every file not
                        // ending in "opus" when name isn't one of the five media categories.
                        if (type.equals(DataModel.status_type)) {


                            if (imageFileFilter.acceptVideo(f[i]) == true) {

                                is_grid = true;
                                list.add(f[i].getAbsolutePath());

                            }
                        } else {
                            // These five names show every file as a grid; any other name, such as
                            // DataModel.Voices or DataModel.Documents, shows as a list.
                            if (name.equals(DataModel.image) || name.equals(DataModel.video) || name.equals("Gifs") ||
                                    name.equals(DataModel.profile) || name.equals(DataModel.Wallpaper)) {
                                is_grid = true;
                                Log.e("hello", "==" + name);
                                list.add(f[i].getAbsolutePath());
                            } else {
                                is_grid = false;

                                // A plain suffix test on the whole path, so "x.opus" is left out,
                                // along with any other name ending in those letters.
                                if (!f[i].getAbsolutePath().endsWith("opus")) {
                                    Log.e("hello", "==" + name);
                                    list.add(f[i].getAbsolutePath());
                                }

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Deletes every existing file named in MyWork.finalList and logs each outcome, then rebuilds
     * list, clears the selection and resets the active adapter. An exception ends the method at
     * once, so the list is not rebuilt and finalList keeps its entries.
     */
    public static void deleteimgs(Context context) {

        for (int i = 0; i < MyWork.finalList.size(); i++) {
            try {
                File file = new File(MyWork.finalList.get(i));
                if (file.exists()) {
                    if (file.delete()) {

                        Log.e("Delete status", "file Deleted :");

                    } else {

                        Log.e("Delete status", "file not Deleted :");

                    }
                }
            } catch (Exception e) {
                Log.e("hello", e.getMessage());
                return;
            }


        }
        // Runs after the deletions so the refilled list no longer holds the removed paths.
        get_list();
        MyWork.finalList.clear();

        if (is_grid == true) {
            adapter_module_list.setSelected(false);
            adapter_module_list.notifyDataSetChanged();

        } else {
            adapter.setSelected(false);
            adapter.notifyDataSetChanged();

        }
        // Shown once the loop finishes, whatever each delete returned.
        Toast.makeText(context, "Data Deleted SuccessFully", Toast.LENGTH_SHORT).show();

    }


    /**
     * Forwards uri to mListener and does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Copies each listed file into DataModel.application_folder under its own name and overwrites
     * a file of the same name; a file already in that folder is skipped (opening it for output
     * would empty it). An exception is logged, ends the remaining copies and makes the result
     * false.
     */
    public static boolean copyFileFromUri(Context context, List<String> list) {
        boolean copySucceeded = true;
        try {
            ContentResolver resolver = context.getContentResolver();
            for (int i = 0; i < list.size(); i++) {

                File source = new File(list.get(i));
                InputStream input = resolver.openInputStream(Uri.fromFile(source));
                // Only logs; the copy goes ahead either way.
                if (Environment.getExternalStorageDirectory() == null) {
                    Log.e("TAG", "Failed to get root");

                }

                File saveDir = new File(DataModel.application_folder);
                saveDir.mkdirs();
                // Example: source "/d/a.jpg" gives the target application_folder + "/a.jpg".
                String targetPath = saveDir + "/" + source.getName();
                if (new File(targetPath).getCanonicalFile().equals(source.getCanonicalFile())) { input.close(); continue; }

                // Opens the FileOutputStream
                FileOutputStream output = new FileOutputStream(targetPath);


                Log.e("saveDirect", saveDir + "/" + source.getName());
                Log.e("TAG", "Output Stream Opened successfully");

                // creates a 1000-byte buffer to store the file contents
                byte[] buffer = new byte[size];
                // Length variable to store length of data read in current iteration
                int read;
            /*
             * Loop to copy contents of input stream to output stream
             * in chunks of the buffer size
             */
                while ((read = input.read(buffer, 0, size)) >= 0) {
                    // read is the count actually filled, so the last chunk writes only that many
                    // bytes; end of stream returns -1, which ends the loop.
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
            }
            // Uses the static name set by setName and is shown once after all copies; an exception
            // skips both this toast and the adapter reset.
            Toast.makeText(context, name + " saved Succesfully..", Toast.LENGTH_SHORT).show();

            if (is_grid == true) {
                adapter_module_list.setSelected(false);
                adapter_module_list.notifyDataSetChanged();

            } else {
                adapter.setSelected(false);
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            copySucceeded = false;
        }
        return copySucceeded;
    }


    /**
     * Copies one file into the ".temp" folder under the application folder and returns a file Uri
     * for the copy, or null when the copy fails.
     */
    public static Uri copyFileFromUri1(Context context, File source) {
        InputStream input = null;
        // Stays null unless every step through the copy completes, so any exception makes the
        // method return null.
        File copiedFile = null;
        String targetPath = "";
        try {
            ContentResolver resolver = context.getContentResolver();

            input = resolver.openInputStream(Uri.fromFile(source));
            if (Environment.getExternalStorageDirectory() == null) {
                Log.d("TAG", "Failed to get root");

            }

            // With temp_del ".temp", the copy lands in application_folder + "/.temp/" under the
            // source name, so a later copy of a same-named file overwrites it.
            File saveDir = new File(DataModel.application_folder + "/" + DataModel.temp_del);
            saveDir.mkdirs();
            targetPath = saveDir + "/" + source.getName();

            // Opens the FileOutputStream
            FileOutputStream output = new FileOutputStream(targetPath);


            Log.e("TAG", "Output Stream Opened successfully");

            // creates a 1000-byte buffer to store the file contents
            byte[] buffer = new byte[size];
            // Length variable to store length of data read in current iteration
            int read;
            /*
             * Loop to copy contents of input stream to output stream
             * in chunks of the buffer size
             */
            while ((read = input.read(buffer, 0, size)) >= 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
            output.close();
            input.close();
            copiedFile = new File(targetPath);
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
        }


        return copiedFile == null ? null : Uri.fromFile(copiedFile);
    }

    /**
     * Buffer length for all three copy loops: a 2500-byte file is written as chunks of 1000, 1000
     * and 500 bytes.
     */
    static int size = 1000;

    /**
     * Sends the files selected in MyWork.finalList in one ACTION_SEND_MULTIPLE intent, as file
     * Uris of their copies in the .temp folder. The type parameter is the MIME type; it shadows
     * the static type field and leaves that field unchanged.
     */
    public static void share(Context context, String type) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        shareIntent.setType(type);


        ArrayList<Uri> uris = new ArrayList<>();
        for (String str : MyWork.finalList) {
            Uri copy = copyFileFromUri1(context, new File(str));
            // A file whose copy failed is left out of the share.
            if (copy != null) uris.add(copy);
        }


        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(shareIntent);

        // Cleared after the copy loop has read it, so the next selection starts empty; this runs
        // right after startActivity returns, not after the receiving app finishes.
        MyWork.finalList.clear();


        if (is_grid == true) {
            adapter_module_list.setSelected(false);
            adapter_module_list.notifyDataSetChanged();

        } else {
            adapter.setSelected(false);
            adapter.notifyDataSetChanged();

        }

    }

    public boolean copyFileFromUri(Context context, Uri srcUri) {
        boolean copySucceeded = true;
        try {
            ContentResolver resolver = context.getContentResolver();

            InputStream input = resolver.openInputStream(srcUri);
            if (Environment.getExternalStorageDirectory() == null) {
                Log.d("TAG", "Failed to get root");

            }


            new File(DataModel.application_folder).mkdirs();
            // The copy keeps the source's name; a source already in that folder is left as it is
            // (opening it for output would empty it).
            File target = new File(DataModel.application_folder, srcUri.getLastPathSegment());
            if (target.getCanonicalFile().equals(new File(srcUri.getPath()).getCanonicalFile())) { input.close(); return true; }
            OutputStream output = new FileOutputStream(target);

            for (int i = 0; i < MyWork.finalList.size(); i++) {
            }

            // creates a 1000-byte buffer to store the file contents
            byte[] buffer = new byte[size];
            // Length variable to store length of data read in current iteration
            int read;
            /*
             * Loop to copy contents of input stream to output stream
             * in chunks of the buffer size
             */
            while ((read = input.read(buffer, 0, size)) >= 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            copySucceeded = false;
        }

        return copySucceeded;
    }
}
