/*
 * Runs a three-page tutorial on top of TutorialActivity, and when the user finishes it, records in
 * the "checkRun" preferences that the tutorial has been seen. The flag is read once in onCreate,
 * before finishTutorial overwrites it. MainActivity is then opened only on the first run; on later
 * runs the screen just closes and returns to whatever launched it.
 */
package com.example.amir.ncmpav;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import com.hololo.tutorial.library.Step;
import com.hololo.tutorial.library.TutorialActivity;

public class IntroActivity extends TutorialActivity {
    SharedPreferences sharedPreferences;
    boolean isFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        sharedPreferences = getSharedPreferences("checkRun", MODE_PRIVATE);
        // The key defaults to true when absent, so a fresh install counts as the first run; this
        // field keeps the value from before this tutorial was shown.
        isFirstTime = sharedPreferences.getBoolean("isFirstTime", true);


        // Pages appear in the order of the addFragment calls.
        addFragment(new Step.Builder().setTitle("Zoom Camera")
                .setContent("Zoom Camera is a new simple application and the easiest to take pictures and photos in high definition even from far away.")
                .setBackgroundColor(Color.parseColor("#242424")) // int background color
                .setDrawable(R.drawable.ss_2) // int top drawable
                .setSummary("")
                .build());

        addFragment(new Step.Builder().setTitle("My Creation")
                .setContent("Share your art creations with your friends and be proud of your creations.It creates in you a sense of belonging to a larger group and feel appreciated for what you really are. You can individually follow the creative works of your favourite creators.")
                .setBackgroundColor(Color.parseColor("#E0C385")) // int background color
                .setDrawable(R.drawable.ss_3) // int top drawable
                .setSummary("")
                .build());

        addFragment(new Step.Builder().setTitle("Zoom Settings")
                .setContent("Zoom Camera app Lets you quickly and simply make High Resolution photos by taking full advantage of your phones with the professional camera.")
                .setBackgroundColor(Color.parseColor("#8A2BD0")) // int background color
                .setDrawable(R.drawable.ss_1) // int top drawable
                .setSummary("")
                .build());


    }

    @Override
    public void currentFragmentPosition(int position) {

    }

    @Override
    public void finishTutorial() {
        sharedPreferences = getSharedPreferences("checkRun", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstTime", false);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees false.
        editor.apply();

        // This tests the value captured in onCreate, not the one just written, which would always
        // be false here.
        if (isFirstTime) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

}
