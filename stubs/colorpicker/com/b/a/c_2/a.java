/*
 * Stand-in for the colour-picker library that MainActivity calls (no registry here serves it): the
 * wheel types. The stand-in shows one set of swatches whatever the type.
 */
package com.b.a.c_2;

public enum a {
    FLOWER
}
