// Stand-in for MPAndroidChart's YAxis: written from this app's calls; BarChart's value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
