// Stand-in for the flask colour picker's button listener (com.flask.colorpicker.builder.ColorPickerClickListener).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
