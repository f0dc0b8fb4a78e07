// Stand-in for AChartEngine (not served): a chart is its dataset, renderer and series types.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CombinedXYChart {
    public final XYMultipleSeriesDataset dataset;
    public final XYMultipleSeriesRenderer renderer;
    public final String[] types;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }
}
