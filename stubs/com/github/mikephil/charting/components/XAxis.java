// Stand-in for MPAndroidChart: the horizontal axis settings of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    private boolean centerAxisLabels;

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }
}
