package com.example.amir.ncmpav.utils;

import com.example.amir.ncmpav.model.DataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app folder's .jpg and .mp4 files, newest first, each kept as "file:////" + absolute path.
 */
public class FileManager {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one list.
     */
    private static final FileManager instance = new FileManager();
    private final ArrayList<String> paths = new ArrayList<>();
    public boolean fileDeleted;

    public static FileManager getInstance() {
        return instance;
    }

    public void initPhotosPaths() {
        // Clearing first means a folder that cannot be listed leaves the list empty, not stale.
        paths.clear();
        File[] files = new File(DataModel.status_folder).listFiles();
        if (files == null) {
            return;
        }
        // Sorts descending by lastModified before filtering, so a file stamped 2000 comes before
        // one stamped 1000.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".mp4")) {
                paths.add("file:////" + file.getAbsolutePath());
            }
        }
    }

    public void addPhoto(File file) {
        paths.add(0, "file:////" + file.getAbsolutePath());
    }

    public void addVideo(File file) {
        addPhoto(file);
    }

    public String getNewPhotoUri() {
        // Returns null rather than throwing when the list is empty.
        return paths.isEmpty() ? null : paths.get(0);
    }

    public int getFilesCount() {
        return paths.size();
    }

    public String getUriForPosition(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to getFilesCount() - 1.
        return paths.get(position);
    }
}
