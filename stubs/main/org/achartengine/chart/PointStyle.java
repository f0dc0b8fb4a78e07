// Stand-in for AChartEngine (not served): the members ShowFragment calls.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
