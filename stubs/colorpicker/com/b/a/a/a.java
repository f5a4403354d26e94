/*
 * Stand-in for the colour-picker library that MainActivity calls (no registry here serves it): the
 * listener that the positive button hands the picked colour to.
 */
package com.b.a.a;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
