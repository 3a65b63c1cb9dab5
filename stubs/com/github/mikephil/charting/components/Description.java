// Stand-in for MPAndroidChart: a chart's description text, kept as a switch only.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
