// Stand-in for the jaygoo RangeSeekBar library's slider (com.jaygoo.widget.RangeSeekBar): a single-thumb
// 0..100 SeekBar whose drag start, changes and stop go to an OnRangeChangedListener.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RangeSeekBar extends SeekBar {

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setOnRangeChangedListener(final OnRangeChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Left and right both get the one thumb's progress, whereas the library reports
                // each thumb separately in range mode.
                listener.onRangeChanged(RangeSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(RangeSeekBar.this, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(RangeSeekBar.this, true);
            }
        });
    }
}
