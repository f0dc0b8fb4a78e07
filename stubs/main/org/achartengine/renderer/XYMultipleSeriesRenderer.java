// Stand-in for AChartEngine (not served): the axis ranges and series renderers, under the
// names ShowFragment calls; the styling calls do nothing.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    public double xMin;
    public double xMax;
    public double yMin;
    public double yMax;
    public final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    /** Adds a series renderer. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** The series renderer at index. */
    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** The number of series renderers. */
    public int getSeriesRendererCount() {
        return renderers.size();
    }

    /** Lowest x shown. */
    public void setXAxisMin(double value) {
        xMin = value;
    }

    /** Highest x shown. */
    public void setXAxisMax(double value) {
        xMax = value;
    }

    /** Lowest y shown. */
    public void setYAxisMin(double value) {
        yMin = value;
    }

    /** Highest y shown. */
    public void setYAxisMax(double value) {
        yMax = value;
    }

    /** An x-axis label. */
    public void addXTextLabel(double x, String label) {
    }

    public void setMargins(int[] margins) {
    }

    public void a(float size) {
    }

    public void b(float size) {
    }

    public void c(float size) {
    }

    public void e(float size) {
    }

    public void f(float size) {
    }

    public void a(String title) {
    }

    public void b(String title) {
    }

    public void c(String title) {
    }

    public void a(Paint.Align align) {
    }

    public void b(Paint.Align align) {
    }

    public void l(int color) {
    }

    public void e() {
    }

    public void g() {
    }

    public void h() {
    }

    public void l() {
    }

    public void s() {
    }

    public void G() {
    }

    public void U() {
    }

    public void ab() {
    }

    public void ae() {
    }
}
