package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chart renderer, which can't be had here. It draws no chart: its view is one
 * solid colour that stands for it, and it reads the chart's height (in percent of the screen,
 * "chartHeight") from the chart JSON.
 */
public class KGLChartInterfaceJson
{
	private final int chartHeight;

	private String widgetId;

	public KGLChartInterfaceJson(String chartJson) throws JSONException
	{
		chartHeight = new JSONObject(chartJson).optInt("chartHeight", 0);
	}

	public void SetWidgetID(String id)
	{
		widgetId = id;
	}

	public View getChartView(Context context)
	{
		View view = new View(context);
		view.setBackgroundColor(Color.rgb(70, 130, 180));
		view.setContentDescription(widgetId);
		return view;
	}

	public int GetChartHeight()
	{
		return chartHeight;
	}
}
