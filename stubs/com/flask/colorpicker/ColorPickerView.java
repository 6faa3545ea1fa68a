// Stand-in for the flask colour picker's view (com.flask.colorpicker.ColorPickerView): only its wheel types,
// which the small picker in ColorPickerDialogBuilder accepts and ignores.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
