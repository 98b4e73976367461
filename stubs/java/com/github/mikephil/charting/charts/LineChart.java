package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's line chart (not served; a chart renderer is not rebuilt): keeps
 * the points it is given and draws them as one polyline with their labels.
 */
public class LineChart extends View {

    private final List<float[]> points = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the points: x values in order, y values, the label under each point and the line
     * colour.
     */
    public void setPoints(List<float[]> xy, List<String> pointLabels, int lineColor) {
        points.clear();
        points.addAll(xy);
        labels.clear();
        labels.addAll(pointLabels);
        color = lineColor;
    }

    public List<float[]> getPoints() {
        return points;
    }

    public void notifyDataSetChanged() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        float maxY = 1;
        for (float[] point : points) {
            maxY = Math.max(maxY, point[1]);
        }
        float pad = 40;
        float stepX = points.size() > 1 ? (getWidth() - 2 * pad) / (points.size() - 1) : 0;
        float height = getHeight() - 2 * pad;
        paint.setColor(color);
        paint.setStrokeWidth(4);
        paint.setTextSize(24);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < points.size(); i++) {
            float x = pad + i * stepX;
            float y = pad + height - points.get(i)[1] / maxY * height;
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, 6, paint);
            canvas.drawText(String.valueOf((long) points.get(i)[1]), x, y - 10, paint);
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), x - 30, getHeight() - 8, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
