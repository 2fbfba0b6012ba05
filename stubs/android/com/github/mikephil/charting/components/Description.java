// Stand-in for MPAndroidChart's Description: written from this app's calls (which only disable it).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
