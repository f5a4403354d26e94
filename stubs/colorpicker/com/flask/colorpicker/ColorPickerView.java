/*
 * Stand-in for the colour-picker library that MainActivity calls (no registry here serves it): the
 * wheel types that the builder takes, and no view. The stand-in shows one set of swatches whatever
 * the type.
 */
package com.flask.colorpicker;

/**
 * Not a View in this stub, unlike the library's ColorPickerView, which is one; only the nested
 * enum is kept.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
