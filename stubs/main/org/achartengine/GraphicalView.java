// Stand-in for AChartEngine (not served): draws each series as a line over the renderer's axis
// ranges, leaving out points whose y is Double.MAX_VALUE.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    public final CombinedXYChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, CombinedXYChart chart) {
        super(context);
        this.chart = chart;
        paint.setStrokeWidth(3);
        setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = chart.renderer;
        double xSpan = r.xMax - r.xMin;
        double ySpan = r.yMax - r.yMin;
        if (xSpan <= 0 || ySpan <= 0) {
            return;
        }
        // Every series is drawn as dotted lines whatever chart.types says, and no axes or labels
        // appear, unlike AChartEngine, which draws each series by its given type with axes.
        for (int s = 0; s < chart.dataset.getSeriesCount(); s++) {
            paint.setColor(r.getSeriesRendererAt(s).color);
            float[] last = null;
            for (double[] p : chart.dataset.series.get(s).points) {
                if (p[1] == Double.MAX_VALUE) {
                    last = null;
                    continue;
                }
                float[] point = {(float) ((p[0] - r.xMin) / xSpan * getWidth()),
                        (float) (getHeight() - (p[1] - r.yMin) / ySpan * getHeight())};
                if (last != null) {
                    canvas.drawLine(last[0], last[1], point[0], point[1], paint);
                }
                canvas.drawCircle(point[0], point[1], 4, paint);
                last = point;
            }
        }
    }
}
