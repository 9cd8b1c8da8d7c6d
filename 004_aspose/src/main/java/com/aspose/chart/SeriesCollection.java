package com.aspose.chart;

import java.util.ArrayList;
import java.util.List;

public class SeriesCollection {
	
	private List<Series> series = new ArrayList<Series>();
	
	private Chart2 chart;
	
	public SeriesCollection(Chart2 chart) {
		this.chart = chart;
	}

	/**
	 * Gets the series at the 1-based index, or null if out of range.
	 */
	public Series getSeries(int index) {
		
		if (index < 1 || index > getSeriesCount())
			return null;
		
		// The list is 0-based while callers pass 1-based indices.
		return series.get(index - 1);
	}

	public int getSeriesCount() {
		
		return series.size();
	}

	public Series addSeries(Series s)
	{
		// A duplicate is not added twice, but its axis group is still registered on every call.
		if (!series.contains(s))
			series.add(s);
		
		getChart().initAxes(s.getAxisGroup());
		
		return s;
	}
	
	/**
	 * @return maximum number of point for series in collection
	 */
	public int getMaxPointCount()
	{
		// An empty collection gives 0.
		int max = 0;
		for (int i = 1; i <= getSeriesCount(); i++)
		{
		    max = Math.max(max, getSeries(i).getPoints().getCount());
		}
		return max;
	}

	private Chart2 getChart() {
	
		return chart;
	}

}
