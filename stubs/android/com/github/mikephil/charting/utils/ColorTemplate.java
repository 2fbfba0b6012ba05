// Stand-in for MPAndroidChart's ColorTemplate: written from this app's calls; a pastel palette.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {0xFFA8E6A1, 0xFFFFF3A0, 0xFFFFCC99, 0xFF9FDFF5, 0xFFF5A3B5};

    private ColorTemplate() {
    }
}
