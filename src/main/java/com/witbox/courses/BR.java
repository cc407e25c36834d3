/*
 * Holds the integer ids the data-binding runtime uses to name layout variables when it reports
 * property changes.
 */
package com.witbox.courses;

/**
 * Ids of the data-binding variables of this module's layouts. 0 stands for all properties.
 */
public class BR {
    public static final int _all = 0;
    public static final int listener = 1;
    public static final int option = 2;
    public static final int index = 3;
    public static final int viewModel = 4;
}
