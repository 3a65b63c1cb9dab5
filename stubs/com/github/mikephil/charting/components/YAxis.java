// Stand-in for MPAndroidChart: a vertical axis settings of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private boolean startAtZero;

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }
}
