// Stand-in for MPAndroidChart's IBarDataSet: written from this app's calls; what BarChart reads of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getValues();

    String getLabel();

    int getColor(int index);

    boolean isDrawValuesEnabled();
}
