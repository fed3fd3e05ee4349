/*
 * Draws each data set as straight segments scaled to the data's own range, one x label through the
 * formatter, and the marker at the first data set's entry nearest a touch; unlike MPAndroidChart,
 * it draws no grid, axis lines, legend, description or y labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart, which is not served here (JitPack only): a small view
 * that draws each data set as a line scaled to the view, labels the x axis through its
 * formatter, and shows the marker for the entry nearest a touch.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /**
     * This setter and the three zoom setters below do nothing here, whereas MPAndroidChart uses
     * them to change borders and gesture zooming.
     */
    public void setDrawBorders(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * The bounds come from the entries alone, so axis minimum and maximum values do not limit the
     * range as they do in MPAndroidChart.
     */
    private float[] bounds() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        return new float[]{minX, maxX, minY, maxY};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || getWidth() == 0) {
            return;
        }
        float[] b = bounds();
        if (b[0] > b[1]) {
            return;
        }
        float textSize = 10 * getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight() - textSize * 2;
        float spanX = Math.max(1f, b[1] - b[0]), spanY = Math.max(1f, b[3] - b[2]);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            List<Entry> values = set.getValues();
            for (int j = 1; j < values.size(); j++) {
                Entry p = values.get(j - 1), q = values.get(j);
                canvas.drawLine((p.getX() - b[0]) / spanX * w, h - (p.getY() - b[2]) / spanY * h,
                        (q.getX() - b[0]) / spanX * w, h - (q.getY() - b[2]) / spanY * h, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setTextSize(textSize);
            paint.setColor(0xFF888888);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(b[0], xAxis), 0, getHeight() - textSize / 2, paint);
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY()));
            canvas.save();
            canvas.translate((highlighted.getX() - b[0]) / spanX * w + marker.getOffset().x,
                    h - (highlighted.getY() - b[2]) / spanY * h + marker.getOffset().y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSetCount() == 0 || getWidth() == 0) {
            return false;
        }
        float[] b = bounds();
        float x = b[0] + event.getX() / getWidth() * Math.max(1f, b[1] - b[0]);
        Entry nearest = null;
        for (Entry e : data.getDataSetByIndex(0).getValues()) {
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        highlighted = nearest;
        invalidate();
        return true;
    }
}
