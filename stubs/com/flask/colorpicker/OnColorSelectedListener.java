// Stand-in for the flask colour picker's selection listener (com.flask.colorpicker.OnColorSelectedListener).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
