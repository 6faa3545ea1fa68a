/*
 * Classifies a file as picture, video or audio by its name's ending. The three checks are
 * independent, so a file can match none of them.
 */
package com.example.amir.ncmpav.utils;

import java.io.File;

/**
 * Tells pictures, videos and audio apart by file extension.
 */
public class ImageFileFilter {

    public boolean acceptImage(File file) {
        return hasExtension(file, "jpg", "jpeg", "png", "gif", "webp");
    }

    public boolean acceptVideo(File file) {
        return hasExtension(file, "mp4", "3gp", "mkv", "webm");
    }

    public boolean acceptAudio(File file) {
        return hasExtension(file, "mp3", "m4a", "aac", "ogg", "opus", "wav", "amr");
    }

    private boolean hasExtension(File file, String... extensions) {
        // Lower-casing lets "A.JPG" match. Adding the dot stops a name ending in "xjpg" from
        // matching.
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
