/*
 * Walks the intro pager and checks what finishing it does, depending on a first-run flag. The flag
 * is the boolean isFirstTime in the "checkRun" preferences, which defaults to true. Both tests use
 * HomeTest.click to press the pager's buttons by their text.
 */
package com.example.amir.ncmpav;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Takes the first child of the content frame as the current page; child 0 is the image, child
     * 1 the title, and the page background is a plain color.
     */
    private static void assertPage(IntroActivity intro, String title, String color, int drawable) {
        ViewGroup page = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(title, ((TextView) page.getChildAt(1)).getText().toString());
        assertEquals(Color.parseColor(color), ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(drawable, shadowOf(((ImageView) page.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstFinishOpensHomeAndRemembersIt() {
        Application app = Host.phone(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Pages run Zoom Camera, My Creation and Zoom Settings; Back returns one page, and Finish
        // appears on the last page.
        assertPage(intro, "Zoom Camera", "#242424", R.drawable.ss_2);
        HomeTest.click(intro, "Next");
        assertPage(intro, "My Creation", "#E0C385", R.drawable.ss_3);
        HomeTest.click(intro, "Back");
        assertPage(intro, "Zoom Camera", "#242424", R.drawable.ss_2);
        HomeTest.click(intro, "Next");
        HomeTest.click(intro, "Next");
        assertPage(intro, "Zoom Settings", "#8A2BD0", R.drawable.ss_1);
        // On a first run Finish stores isFirstTime as false, opens MainActivity and finishes the
        // intro.
        HomeTest.click(intro, "Finish");
        assertFalse(app.getSharedPreferences("checkRun", Context.MODE_PRIVATE).getBoolean("isFirstTime", true));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void laterFinishOnlyCloses() {
        Application app = Host.phone(true);
        // commit writes synchronously, so the activity built next already reads the flag as false.
        app.getSharedPreferences("checkRun", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        HomeTest.click(intro, "Next");
        HomeTest.click(intro, "Next");
        HomeTest.click(intro, "Finish");
        assertTrue(intro.isFinishing());
        // With the flag already false, Finish closes the intro and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
