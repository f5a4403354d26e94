/*
 * Stand-in for the colour-picker library that MainActivity calls (no registry here serves it): the
 * listener that the positive button hands the picked colour to.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
