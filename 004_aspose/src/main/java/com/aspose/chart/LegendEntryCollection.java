/*
 * Builds the legend entries once, at construction, from each series' format, in series order and
 * keeping each distinct non-null format only once. getEntry and removeEntry take 1-based indexes,
 * so index 1 is the first entry.
 */
package com.aspose.chart;

import java.util.ArrayList;
import java.util.List;

public class LegendEntryCollection{

	private List<ChartGroup> entries = new ArrayList<ChartGroup>();
	private Chart2 chart;
	
	public LegendEntryCollection(Chart2 chart) {
		
		this.chart = chart;
		SeriesCollection series = this.chart.getSeriesCollection();
		for(int i=1; i<=series.getSeriesCount(); i++){
			ChartGroup entry = series.getSeries(i).getSeriesFormat();
			// removing duplication
			if(entry != null && !entries.contains(entry))
				entries.add(entry);
		}
	}

	public ChartGroup getEntry(int index){
		
		return entries.get(index - 1);
	}

	public int getCount(){
		return entries.size();
	}
	
	public void removeEntry(int index){
		entries.remove(index - 1);
	}
}
