// Stand-in for MPAndroidChart's BarChart: written from this app's calls; a View that draws the bars of
// its data over a value axis, with the x labels, grid lines, shadows, values and legend as configured.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final float BAR_WIDTH = 0.85f;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat number = new DecimalFormat("#,##0.##");
    private BarData data;
    private int maxVisibleValueCount = 100;
    /**
     * The grid background is drawn by default here; in the library it is off until
     * setDrawGridBackground(true).
     */
    private boolean drawBarShadow, drawGridBackground = true, fitBars;
    private float phaseY = 1;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The description is kept but never drawn here; the library writes its text at the lower right
     * when it is enabled.
     */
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

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Values are written above the bars only while there are fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** This chart neither zooms nor pans. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Fits the x range to the bars' edges instead of half a step around them. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    /** Grows the bars from zero over the given time. */
    public void animateY(int durationMillis) {
        // ValueAnimator eases in and out by default, whereas the library's animateY with only a
        // duration grows the bars linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a left value axis is drawn; the library also draws one on the right unless it is
        // disabled.
        float pad = 8 * getResources().getDisplayMetrics().density, text = paint.getTextSize();
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float yMin = Math.min(0, data.getYMin()), yMax = Math.max(0, data.getYMax());
        if (yMax == yMin) yMax = yMin + 1;
        float half = fitBars ? BAR_WIDTH / 2 : 0.5f, xMin = data.getXMin() - half, xMax = data.getXMax() + half;
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float labelWidth = Math.max(paint.measureText(number.format(yMax)), paint.measureText(number.format(yMin)));
        float left = pad + (axisLeft.isEnabled() ? labelWidth + pad : 0), right = getWidth() - pad;
        float top = pad + text / 2 + (xAxis.isEnabled() && labelsOnTop ? text + pad : 0);
        float bottom = getHeight() - pad - (xAxis.isEnabled() && !labelsOnTop ? text + pad : 0)
                - (legend.isEnabled() ? text + pad : 0);
        float sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);

        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 5; i++) {
                float value = yMin + (yMax - yMin) * i / 5, y = bottom - (value - yMin) * sy;
                if (axisLeft.isDrawGridLinesEnabled()) drawGridLine(canvas, left, y, right, y);
                canvas.drawText(number.format(value), left - pad / 2, y + text / 3, paint);
            }
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            float step = xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0 ? xAxis.getGranularity() : (xMax - xMin) / 5;
            IndexAxisValueFormatter formatter = xAxis.getValueFormatter();
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
                float px = left + (x - xMin) * sx;
                if (xAxis.isDrawGridLinesEnabled()) drawGridLine(canvas, px, top, px, bottom);
                canvas.drawText(formatter != null ? formatter.getFormattedValue(x) : number.format(x), px,
                        labelsOnTop ? top - pad / 2 : bottom + pad / 2 + text, paint);
            }
            float edge = labelsOnTop ? top : bottom;
            canvas.drawLine(left, edge, right, edge, paint);
        }

        float zero = bottom - (0 - yMin) * sy;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float l = left + (e.getX() - BAR_WIDTH / 2 - xMin) * sx, r = l + BAR_WIDTH * sx;
                float y = bottom - (e.getY() * phaseY - yMin) * sy;
                if (drawBarShadow) {
                    paint.setColor(0xFFD7D7D7);
                    canvas.drawRect(l, top, r, bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(l, Math.min(zero, y), r, Math.max(zero, y), paint);
                if (set.isDrawValuesEnabled() && data.getEntryCount() < maxVisibleValueCount) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(number.format(e.getY()), (l + r) / 2, Math.min(zero, y) - pad / 2, paint);
                }
            }
        }

        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left, y = getHeight() - pad;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                IBarDataSet set = data.getDataSetByIndex(s);
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - text, x + text, y, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x + text + pad / 2, y, paint);
                x += text + pad * 2.5f + paint.measureText(set.getLabel());
            }
        }
    }

    private void drawGridLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setColor(Color.DKGRAY);
    }
}
