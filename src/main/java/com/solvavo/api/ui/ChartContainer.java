/*
 * Hosts a chart's view inside a linear layout and sizes it. The setters write into one shared
 * LayoutParams object. build() then creates the chart view, fills in an automatic height unless
 * disableAutoHeight() was called, and applies those params to this container and the chart view.
 * build() acts only once, so setters must run before it to be applied by it. The preferred-size
 * methods report sizes as raw double bits.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;
import ny0k.Props;
import ny0k.Sizable;

public final class ChartContainer extends LinearLayout implements Sizable {
    private Context context;
    private KGLChartInterfaceJson chart;
    private View chartView;
    private boolean manualHeight;
    private boolean built;
    private LinearLayout.LayoutParams layoutParams;
    private Rect padding;
    private Rect margins;

    public ChartContainer(Context context, KGLChartInterfaceJson chart, String id) {
        super(context);
        this.context = context;
        this.layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.chart = chart;
        this.chart.SetWidgetID(id);
    }

    public final void build() {
        float h;
        // The built flag turns repeated calls into no-ops, so the chart view is never added twice.
        if (!built) {
            if (this.chartView == null) {
                this.chartView = this.chart.getChartView(this.context);
            }
            if (!this.manualHeight) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                float screenHeight = dm.heightPixels;
                float screenWidth = dm.widthPixels;
                // Takes the larger screen dimension minus 100 pixels; on a 1080 by 1920 screen
                // this is 1820.
                h = screenHeight > screenWidth ? (screenHeight - 100.0f) : (screenWidth - 100.0f);
                float maxHeight = h;
                // chart height is a percentage of the larger screen dimension
                h = (this.chart.GetChartHeight() / 100.0f) * h;
                // A zero, negative or NaN result, or one not below the maximum, falls back to the
                // maximum. With a chart height of 50, the 1820 example gives 910; with 0 or 120 it
                // gives 1820.
                if (!(h > 0.0f && h < maxHeight)) {
                    h = maxHeight;
                }
                this.layoutParams.height = (int) h;
            }
            setLayoutParams(this.layoutParams);
            if (this.chartView != null) {
                // The child gets the same params object as the container, so it shares its width,
                // height, margins and weight.
                addView(this.chartView, this.layoutParams);
            }
            this.built = true;
        }
    }

    public final void setWeight(float weight) {
        this.layoutParams.weight = weight;
    }

    public final void setChildVisibility(int visibility) {
        if (this.chartView != null) {
            this.chartView.setVisibility(visibility);
        }
    }

    public final void setMatchWidth(boolean b) {
        int w = LayoutParams.WRAP_CONTENT;
        if (b) {
            w = LayoutParams.MATCH_PARENT;
        }
        this.layoutParams.width = w;
    }

    /**
     * Reads left, top, right and bottom from the first four entries; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setMargins(int[] margin) {
        this.margins = new Rect();
        this.margins.left = margin[0];
        this.margins.top = margin[1];
        this.margins.right = margin[2];
        this.margins.bottom = margin[3];
        this.layoutParams.setMargins(this.margins.left, this.margins.top, this.margins.right, this.margins.bottom);
    }

    public final void disableAutoHeight() {
        this.manualHeight = true;
    }

    public final void setMatchHeight(boolean b) {
        int h = LayoutParams.WRAP_CONTENT;
        if (b) {
            h = LayoutParams.MATCH_PARENT;
        }
        this.layoutParams.height = h;
    }

    public final void setPaddingValues(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
        setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
    }

    @Override
    public final long getPreferredHeight() {
        float h = this.chart.GetChartHeight();
        // sizes are passed around as raw double bits
        long defaultHeight = Props.getValueBits("ChartHeight");
        // Outside the open range 0 to 100 the default is returned unscaled; otherwise a default of
        // 400.0 with a chart height of 25 yields the bits of 100.0.
        if (!(h > 0.0d && h < 100.0d)) {
            return defaultHeight;
        }
        return Double.doubleToLongBits(Double.longBitsToDouble(defaultHeight) * h / 100.0d);
    }

    @Override
    public final long getPreferredWidth() {
        return Props.getValueBits("ChartWidth");
    }
}
