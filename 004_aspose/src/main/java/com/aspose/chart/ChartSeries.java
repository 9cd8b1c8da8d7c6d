/*
 * Wraps one series of a chart with a display name, a label renderer and a visibility flag. The
 * constructor builds the name once. For a pie chart, or a chart whose only series is smooth, the
 * name comes from the point at this index; otherwise the series name is used. The type tests
 * decide line-like behaviour from the series' own chart type.
 */
package com.aspose.chart;

import com.aspose.chart.enums.ChartType;

public class ChartSeries{
	private Chart2 chart;
	private Series series;
	private SeriesRenderer labels;
	private TextLabel name;
	
	private int index;
	private boolean visible = true;

	public ChartSeries(Chart2 chart, Series series, int index){
		this.index = index;
		this.chart = chart;
		this.series = series;
		this.labels = new SeriesRenderer(series, this);
		this.setName(buildName());
	}
	
	public TextLabel buildName(){
		// Since && binds tighter than ||, the test reads: pie, exploded pie, or exactly one series
		// that is smooth.
		if(chart.getChartType() == ChartType.xlPie || 
		   chart.getChartType() == ChartType.xlPieExploded || 
		   chart.getSeriesCollection().getSeriesCount() == 1 && chart.getSeries(1).isSmooth()){
			String s = series.getPoint(index).getSeriesIndex();
			// A null point string falls back to the index as text, so index 3 gives "3".
			if(series.getPoint(index).getSeriesIndex() == null){
				s = index + "";
			}
			
			return TextLabel.createLabel(s);
		}else{
			return TextLabel.createLabel(series.getName());
		}
	}
	
	public SeriesRenderer getLabels(){
		return labels;
	}
	
	public TextLabel getName() {
		// Used whenever name is null, for example after setName(null); the fallback label gets a
		// margin of 1 on each side.
		if(name == null){
			name = TextLabel.createLabel("series " + index);
			name.setLayout(new Margins(1, 1, 1, 1));
		}
		
		return name;
	}

	public void setName(TextLabel name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isLineChart(){
		switch(series.getChartType()){
			case xlLine: 
			case xlLineMarkers: 
			case xlLineMarkersStacked: 
			case xlLineMarkersStacked100: 
			case xlLineStacked: 
			case xlLineStacked100: 
			case xlXYScatter:
			case xlXYScatterLines:
			case xlXYScatterLinesNoMarkers:
			case xlXYScatterSmooth:
			case xlXYScatterSmoothNoMarkers:
			case xlRadar:
			case xlRadarMarkers:
				return true;
			default: 
				return false;
		}
	}
	
	public boolean hasTrendlines() {
		switch(series.getChartType()){
			case xlLine: 
			case xlLineMarkers: 
			case xlLineMarkersStacked: 
			case xlLineMarkersStacked100: 
			case xlLineStacked: 
			case xlLineStacked100: 
			case xlXYScatter:
			case xlXYScatterLines:
			case xlXYScatterLinesNoMarkers:
			case xlXYScatterSmooth:
			case xlXYScatterSmoothNoMarkers:
			case xlRadar:
			case xlRadarMarkers:
				// Among the line, scatter and radar types, this is true only when the series fill
				// exists and is visible; every other type gives false.
				if(series.getSeriesFill() != null && series.getSeriesFill().isVisible()){
					return true;
				} else{
					return false;
				}
			default: 
				return false;
		}
	}
}
