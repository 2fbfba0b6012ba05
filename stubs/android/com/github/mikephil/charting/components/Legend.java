// Stand-in for MPAndroidChart's Legend: written from this app's calls; BarChart draws it when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
