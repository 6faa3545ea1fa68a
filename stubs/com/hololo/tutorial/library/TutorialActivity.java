// Stand-in for the hololo tutorial library's screen (com.hololo.tutorial.library.TutorialActivity): shows the
// added steps one page at a time (views built in code), with back and next buttons; next on the last page
// says finish and calls finishTutorial().
package com.hololo.tutorial.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class TutorialActivity extends AppCompatActivity {

    private final List<Step> steps = new ArrayList<>();
    private int position;
    private LinearLayout page;
    private ImageView image;
    private TextView title, content, summary;
    private Button back, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        page.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        title = addText(24);
        content = addText(16);
        summary = addText(14);
        LinearLayout buttons = new LinearLayout(this);
        back = new Button(this);
        back.setText("Back");
        next = new Button(this);
        buttons.addView(back, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, -2, 1));
        page.addView(buttons);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(position - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == steps.size() - 1) {
                    finishTutorial();
                } else {
                    move(position + 1);
                }
            }
        });
        setContentView(page);
    }

    private TextView addText(int size) {
        TextView text = new TextView(this);
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 16, 32, 16);
        page.addView(text);
        return text;
    }

    /**
     * Unlike the library, which pages one fragment per step in a ViewPager, each added step here
     * only goes into a list, and the single page built in code is redrawn for the current
     * position.
     */
    public void addFragment(Step step) {
        steps.add(step);
        show();
    }

    private void move(int to) {
        position = to;
        show();
        currentFragmentPosition(position);
    }

    private void show() {
        Step step = steps.get(position);
        page.setBackgroundColor(step.backgroundColor);
        image.setImageResource(step.drawable);
        title.setText(step.title);
        content.setText(step.content);
        summary.setText(step.summary);
        back.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        next.setText(position == steps.size() - 1 ? "Finish" : "Next");
    }

    public abstract void currentFragmentPosition(int position);

    public abstract void finishTutorial();
}
