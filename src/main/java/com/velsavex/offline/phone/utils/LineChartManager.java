/*
 * Turns a list of DetectPreview items into chart input. setMarkerView builds one MM-dd label per
 * item from its time. showLineChart then plots item i at x = i with its count as y, and passes
 * along the labels kept from the last setMarkerView call.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.velsavex.offline.phone.bean.DetectPreview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Feeds the daily detection counts to the home chart, one point a day, oldest first.
 */
public class LineChartManager {

    private final LineChart lineChart;
    private final List<String> labels = new ArrayList<>();

    public LineChartManager(LineChart lineChart) {
        this.lineChart = lineChart;
    }

    /**
     * Labels each point with its day.
     */
    public void setMarkerView(Context context, List<DetectPreview> list) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        // Call this with the same list before showLineChart, or the labels will not line up with
        // the points.
        labels.clear();
        for (DetectPreview preview : list) {
            labels.add(format.format(new Date(preview.getTime())));
        }
    }

    public void showLineChart(List<DetectPreview> list, String name, int color) {
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            points.add(new float[]{i, list.get(i).getCount()});
        }
        lineChart.setPoints(points, labels, color);
    }
}
