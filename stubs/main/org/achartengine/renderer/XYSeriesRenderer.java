// Stand-in for AChartEngine (not served): a series' colour; the other styling calls do nothing.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = 0xff0000ff;

    /** Sets the line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle style) {
    }

    public void m() {
    }

    public void q() {
    }
}
