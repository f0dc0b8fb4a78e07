// Stand-in for AChartEngine (not served): a titled list of points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    public final String title;
    public final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title, int scale) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }
}
