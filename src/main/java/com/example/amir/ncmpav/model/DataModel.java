/*
 * Holds the string keys that Sent_File compares to pick a folder type and display category, plus
 * the folder paths it copies into.
 */
package com.example.amir.ncmpav.model;

import android.os.Environment;

public class DataModel {
    public static String send_recive = "Send_Recive";
    public static String status_type = "Status_Type";
    public static String recent_story = "Recent Story";
    public static String Saved_Story = "Saved Story";
    public static String Voices = "Voices";
    public static String Documents = "Documents";
    public static String Wallpaper = "Wallpaper";
    public static String database = "Databases";
    /**
     * Built from the external storage root when the class loads, giving the same path as
     * application_folder.
     */
    public static String status_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Night Camera Mode Photo And Video";
    /**
     * A dot-prefixed folder name, and get_list skips any listed name that starts with a dot.
     */
    public static String temp_del = ".temp";
    public static String image = "Images";
    public static String video = "Videos";
    public static String audio = "Audios";
    public static String profile = "Profile Photos";
    public static String application_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Night Camera Mode Photo And Video";

}
