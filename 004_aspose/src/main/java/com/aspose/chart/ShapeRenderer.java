/*
 * Static helpers that build java.awt.geom shapes and stroke or fill them with the caller's current
 * paint. Arc, pie and ring angles are in degrees measured clockwise from twelve o'clock and are
 * converted to Arc2D's counterclockwise-from-three-o'clock form. The marker methods centre small
 * glyphs on a point, reuse drawLine, drawArc and fillArc, and replace the stroke. getMarkerStyle
 * maps a running index to a style so that series can cycle through markers.
 */
package com.aspose.chart;

import com.aspose.chart.enums.MarkerStyle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class ShapeRenderer
{
	public static void drawLine(final Graphics2D g, final double x1, final double y1, final double x2, final double y2)
	{
		Shape shape = new Line2D.Double(x1, y1, x2, y2);
		g.draw(shape);
	}

	public static void drawRectangle(final Graphics2D g, final double x, final double y, final double width, final double height)
	{
		// The rectangle is one unit narrower than the requested width, so width 10 at x=0 spans 0
		// to 9; the height is used unchanged.
		Shape shape = new Rectangle2D.Double(x, y, width-1, height);
		g.draw(shape);
	}

	public static void fillRectangle(final Graphics2D g,final  double x, final double y, final double width,final  double height)
	{
		// Uses the same one-unit width reduction as drawRectangle, so a fill and an outline drawn
		// with the same arguments cover the same rectangle.
		Shape shape = new Rectangle2D.Double(x, y, width-1, height);
		g.fill(shape);
	}

	public static void drawArc(final Graphics2D g, final double cx, final double cy,final double radius, final double startAngle,  final double angle)
	{
		// 90 - startAngle and a negative extent convert clockwise-from-top angles. For example,
		// startAngle 0 and angle 90 start at 90 degrees (the top) and sweep -90 to 0 degrees
		// (three o'clock). Type 0 is Arc2D.OPEN.
		Shape a = new Arc2D.Double(cx - radius, cy - radius,
				                   2 * radius, 2 * radius, 
				                   90 - startAngle, -angle, 0);

		GeneralPath path = new GeneralPath();
		// Starting at the centre and appending the arc with connect true adds the first radius
		// line, and lineTo back to the centre adds the second, which outlines a pie slice.
		path.moveTo((float)cx, (float)cy);
		path.append(a, true);
		path.lineTo((float)cx, (float)cy);

		g.draw(path);
	}

	public static void fillArc(final Graphics2D g, final double cx,final  double cy, final double radius, final double startAngle, final double angle)
	{
		// Arc2D.PIE closes the sector through the centre by itself, so no extra path is needed.
		Shape a = new Arc2D.Double(cx - radius, cy - radius,
                2 * radius,	2 * radius, 
                90 - startAngle, -angle, Arc2D.PIE);
		g.fill(a);
	}

	public static void drawCircle(final Graphics2D g, final double x, final double y, final double radius)
	{
		Shape e = new Ellipse2D.Double(x - radius, y - radius,
				2*radius, 2*radius);
		g.draw(e);
	}

	public static void fillCircle(final Graphics2D g, final double x, final double y, final double radius)
	{
		Shape e = new Ellipse2D.Double(x - radius, y - radius,
				2*radius, 2*radius);
		g.fill(e);
	}

	public static void drawRingSegment(final Graphics2D g, final double cx, final double cy, final double innerRadius,final  double outerRadius, final double startAngle, final double angle)
	{
		// The inner arc runs clockwise from startAngle to startAngle + angle. The outer arc is
		// built from the end angle with a positive extent, so it runs back counterclockwise to
		// startAngle.
		Arc2D.Double innerArc = new Arc2D.Double(cx - innerRadius, cy - innerRadius,
                2 * innerRadius, 2 * innerRadius, 
                90 - startAngle, -angle, Arc2D.OPEN);

		Arc2D.Double outArc = new Arc2D.Double(cx - outerRadius, cy - outerRadius,
                            2 * outerRadius, 2 * outerRadius, 
                            90 - startAngle - angle, angle, Arc2D.OPEN);

        // Both ends of lineStart lie at the end angle and both ends of lineEnd lie at the start
        // angle, so the four pieces trace one continuous boundary of the ring segment.
        Line2D.Double lineStart = new Line2D.Double(innerArc.getEndPoint(), outArc.getStartPoint());
        Line2D.Double lineEnd = new Line2D.Double(outArc.getEndPoint(), innerArc.getStartPoint());
        GeneralPath path = new GeneralPath();
        path.append(innerArc, true);
        path.append(lineStart, true);
        path.append(outArc, true);
        path.append(lineEnd, true);
        g.draw(path);
	}

	public static void fillRingSegment(final Graphics2D g,final double cx, final double cy,final double innerRadius,final  double outerRadius,final  double startAngle, final double angle)
	{
		Arc2D.Double innerArc = new Arc2D.Double(cx - innerRadius, cy - innerRadius,
				2 * innerRadius, 2 * innerRadius, 
				90 - startAngle, -angle, Arc2D.OPEN);

		Arc2D.Double outArc = new Arc2D.Double(cx - outerRadius, cy - outerRadius,
				2 * outerRadius, 2 * outerRadius, 
				90 - startAngle - angle, angle, Arc2D.OPEN);

		Line2D.Double lineStart = new Line2D.Double(innerArc.getEndPoint(), outArc.getStartPoint());
		Line2D.Double lineEnd = new Line2D.Double(outArc.getEndPoint(), innerArc.getStartPoint());
		GeneralPath path = new GeneralPath();
		path.append(innerArc, true);
		path.append(lineStart, true);
		path.append(outArc, true);
		path.append(lineEnd, true);
		
		g.fill(path);
	}

	public static void drawMarker(final Graphics2D g, final double x, final double y, final double size, final MarkerStyle markerType)
	{
		// d is half the marker size, so each glyph spans x-d to x+d; size 8 gives a glyph 8 units
		// wide.
		final double d = size/2;

		GeneralPath triangle;
		// The stroke is set to width 1 on the caller's Graphics2D and stays changed after return.
		g.setStroke(new BasicStroke(1));

		switch(markerType){
		case xlMarkerStyleDiamond:
			GeneralPath path = new GeneralPath();
			path.moveTo((float) x, (float) (y-d));
			path.lineTo((float) (x+d), (float) y);
			path.lineTo((float) x, (float) (y+d));
			path.lineTo((float) (x-d), (float) y);
			path.closePath();
			g.draw(path);
			break;
		case xlMarkerStyleSquare:
			path = new GeneralPath();
			path.moveTo((float) (x-d), (float) (y-d));
			path.lineTo((float) (x+d), (float) (y-d));
			path.lineTo((float) (x+d), (float) (y+d));
			path.lineTo((float) (x-d), (float) (y+d));
			path.closePath();
			g.draw(path);
			break;
		case xlMarkerStyleTriangle:
			triangle = new GeneralPath();
			triangle.moveTo((float) x, (float) (y-d));
			triangle.lineTo((float) (x+d), (float) (y+d));
			triangle.lineTo((float) (x-d), (float) (y+d));
			triangle.closePath();
			g.draw(triangle);
			break;
		case xlMarkerStyleX:
			drawLine(g, x-d, y-d, x+d, y+d);
			drawLine(g, x+d, y-d, x-d, y+d);
			break;
		case xlMarkerStyleStar:
			drawLine(g, x-d, y-d, x+d, y+d);
			drawLine(g, x+d, y-d, x-d, y+d);
			drawLine(g, x, y-d, x, y+d);
			break;
		case xlMarkerStyleCircle:
			drawArc(g, x, y, d, 0, 360);
			break;
		case xlMarkerStylePlus:
			drawLine(g, x, y-d, x, y+d);
			drawLine(g, x+d, y, x-d, y);
			break;
		case xlMarkerStyleDot:
			// Dot and Dash use a stroke of width d/4; size 8 gives d 4 and width 1. Dot draws only
			// from the centre rightwards by d.
			g.setStroke(new BasicStroke((float)(d/4)));
			drawLine(g, x, y, x + d, y);
			break;
		case xlMarkerStyleDash:
			g.setStroke(new BasicStroke((float)(d/4)));
			drawLine(g, x - d, y, x + d, y);
			break;
		default:
			break;
		}
	}

	public static void fillMarker(final Graphics2D g,final  double x, final double y, final double size, final MarkerStyle markerType)
	{
		final double d = size/2;

		GeneralPath arr;
		g.setStroke(new BasicStroke(1));

		// Only diamond, square, triangle and circle are filled, and other styles change nothing
		// but the stroke. The paths are left open because Graphics2D.fill treats an unclosed
		// subpath as closed.
		switch(markerType){
		case xlMarkerStyleDiamond:
			// For example, size 7 gives d 3.5, which becomes 3 and then 4.
			double sd = (int)d+1;	// half size truncated and enlarged by one
			arr = new GeneralPath();
			arr.moveTo((float) x, (float) (y-sd));
			arr.lineTo((float) (x+sd), (float) y);
			arr.lineTo((float) x, (float) (y+sd));
			arr.lineTo((float) (x-sd), (float) y);
			g.fill(arr);
			break;
		case xlMarkerStyleSquare:
			arr = new GeneralPath();
			arr.moveTo((float) (x-d), (float) (y-d));
			arr.lineTo((float) (x+d), (float) (y-d));
			arr.lineTo((float) (x+d), (float) (y+d));
			arr.lineTo((float) (x-d), (float) (y+d));
			g.fill(arr);
			break;
		case xlMarkerStyleTriangle:
			arr = new GeneralPath();
			arr.moveTo((float) x, (float) (y-d));
			arr.lineTo((float) (x+d), (float) (y+d));
			arr.lineTo((float) (x-d), (float) (y+d));
			g.fill(arr);
			break;
		case xlMarkerStyleCircle:
			fillArc(g, x, y, d, 0, 360);
			break;
		default:
			break;
		}
	}
	
	public static MarkerStyle getMarkerStyle(int index){
		
		// Styles repeat every nine indexes, so index 10 gives 10 % 9 = 1, which is Diamond. A
		// negative index gives a negative remainder in Java, matches no case and returns
		// xlMarkerStyleNone.
		switch (index % 9) {
		case 0: return MarkerStyle.xlMarkerStyleDash;
		case 1: return MarkerStyle.xlMarkerStyleDiamond;
		case 2: return MarkerStyle.xlMarkerStyleSquare;
		case 3: return MarkerStyle.xlMarkerStyleTriangle;
		case 4: return MarkerStyle.xlMarkerStyleX;
		case 5: return MarkerStyle.xlMarkerStyleStar;
		case 6: return MarkerStyle.xlMarkerStyleCircle;
		case 7: return MarkerStyle.xlMarkerStylePlus;
		case 8: return MarkerStyle.xlMarkerStyleDot;
			default: return MarkerStyle.xlMarkerStyleNone;
		}
	}
}
