/*
 * Holds the settings for drawing a line (fill kind, colour or paint, weight, dash style, cap and
 * join) and turns them into Java2D objects. Callers set a fill kind directly or through the colour
 * and gradient setters, which switch the kind as a side effect. getPaint and getShapePaint then
 * pick a paint from that kind, and createStroke builds a Stroke whose dash lengths scale with the
 * weight. Visibility depends on both the dash style and the fill kind, so either one can hide the
 * line.
 */
package com.aspose.chart;

import com.aspose.chart.enums.BorderLineStyle;
import com.aspose.chart.enums.LineCapStyle;
import com.aspose.chart.enums.LineCompoundType;
import com.aspose.chart.enums.LineFillType;
import com.aspose.chart.enums.LineJoinStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class LineFormat {

	/**
	 * Decides which source getPaint reads. The colour and gradient setters overwrite it, so the
	 * last such setter called wins.
	 */
	private LineFillType lineFillType;

	private float weight;

	private Color color;

	/**
	 * Consulted only in AUTOMATIC mode, and it takes priority over paint when both are set.
	 */
	private PaintProvider fillFormat;

	private Paint paint;

	private LineCompoundType pattern;

	private LineCapStyle capStyle = LineCapStyle.FLAT;

	private LineJoinStyle joinStyle = LineJoinStyle.BEVEL;

	/**
	 * Read only by getShapePaint in GRADIENT_LINE mode, so it must be non-null whenever the kind
	 * is GRADIENT_LINE, or createPaint is called on null.
	 */
	private GradientFill2 gradientFill;

	private BorderLineStyle lineStyle;

	public LineFormat() {
		lineFillType = LineFillType.AUTOMATIC;
		weight = 1.0f;
		// This is the int constructor on the 0–255 scale, giving an almost black, almost
		// transparent colour. getPaint returns it only if the kind is switched to SOLID_LINE or
		// GRADIENT_LINE through setLineFillType without a colour being set.
		color = new Color(1, 1, 1, 1);
		lineStyle = BorderLineStyle.xlContinuous;
	}

	public boolean isVisible() {
		return this.isNone() == false;
	}

	public boolean isNone() {
		return lineStyle == BorderLineStyle.xlLineStyleNone || lineFillType == LineFillType.NO_LINE;
	}

	/**
	 * Turning the line on only clears xlLineStyleNone and keeps any dash style already chosen. It
	 * leaves the fill kind alone, so a NO_LINE format stays invisible after setVisible(true).
	 */
	public void setVisible(boolean value) {

		if (value == false) {
			lineStyle = BorderLineStyle.xlLineStyleNone;
		} else {
			if (lineStyle == BorderLineStyle.xlLineStyleNone) {
				lineStyle = BorderLineStyle.xlContinuous;
			}
		}
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float value) {
		this.weight = value;
	}

	public Paint getPaint() {

		Paint p = null;

		switch (this.lineFillType) {
		case NO_LINE:
			p = ColorConstants.NONE;
			break;
		case SOLID_LINE:

			p = this.color;
			break;
		// With no shape at hand, this returns the plain colour; getShapePaint is the method that
		// builds the gradient for a given shape.
		case GRADIENT_LINE:

			p = this.color;
			break;

		case AUTOMATIC:

			// Priority order is the provider's alternate paint, then the paint from setPaint, then
			// black.
			if (fillFormat != null) {
				p = fillFormat.getAlternatePaint();
			} else {
				if (paint != null) {
					p = paint;
				} else {
					p = Color.BLACK;
				}
			}
			break;

		default:
			throw new RuntimeException("Unsupport color type.");
		}

		return p;
	}

	public Paint getShapePaint(Shape shape) {
		if (this.lineFillType == LineFillType.GRADIENT_LINE) {
			return this.gradientFill.createPaint(shape);
		}
		return this.getPaint();
	}

	public void setPaint(Paint p) {
		this.paint = p;
	}

	public void setColor(Color value) {
		this.setSolidColor(value);
	}

	/**
	 * Rebuilds the colour with float components so that alpha can be set as 1 - transparency; for
	 * example, transparency 0.25 gives alpha 0.75. The float Color constructor rejects values
	 * outside 0..1, so transparency must lie in that range.
	 */
	public void setColorWithAlpha(Color value, float transparency) {
		this.lineFillType = LineFillType.SOLID_LINE;
		this.color = new Color(value.getRed() / 255f, value.getGreen() / 255f, value.getBlue() / 255f,
				1f - transparency);
	}

	public void setSolidColor(Color value) {
		this.lineFillType = LineFillType.SOLID_LINE;
		this.color = value;
	}

	public boolean isAutomatic() {
		return this.lineFillType == LineFillType.AUTOMATIC;
	}

	public void setAutomatic() {
		this.lineFillType = LineFillType.AUTOMATIC;
	}

	public void setGradientFill(GradientFill2 gradient) {
		lineFillType = LineFillType.GRADIENT_LINE;
		this.gradientFill = gradient;
	}

	public void setLineFillType(LineFillType fillType) {
		lineFillType = fillType;
	}

	public void setPattern(LineCompoundType value) {
		this.pattern = value;
	}

	public LineCapStyle getCapStyle() {
		return capStyle;
	}

	public LineJoinStyle getJoinStyle() {
		return joinStyle;
	}

	public void setLineStyle(BorderLineStyle value) {
		this.lineStyle = value;
	}

	public BorderLineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * Maps the cap setting to a BasicStroke code; the FLAT default yields CAP_BUTT, and the final
	 * return covers any cap without a case.
	 */
	private int getCapCode() {
		LineCapStyle cap = getCapStyle();
		switch (cap) {
		case FLAT:
			return BasicStroke.CAP_BUTT;
		case ROUND:
			return BasicStroke.CAP_ROUND;
		case SQUARE:
			return BasicStroke.CAP_SQUARE;
		}
		return BasicStroke.CAP_BUTT;
	}

	/**
	 * Maps the join setting the same way; the BEVEL default yields JOIN_BEVEL.
	 */
	private int getJoinCode() {
		LineJoinStyle j = getJoinStyle();
		switch (j) {
		case BEVEL:
			return BasicStroke.JOIN_BEVEL;
		case MITER:
			return BasicStroke.JOIN_MITER;
		case ROUND:
			return BasicStroke.JOIN_ROUND;
		}
		return BasicStroke.JOIN_BEVEL;
	}

	/**
	 * Dash arrays are multiples of the weight, so a pattern keeps its proportions at any
	 * thickness. For example, weight 2 with xlDash gives {8, 6}, meaning 8 units drawn then 6
	 * skipped, and xlDashDot gives {8, 6, 2, 6}. Every dashed case uses miter limit 10 and dash
	 * phase 0.
	 */
	public Stroke createStroke() {
		BorderLineStyle style = getLineStyle();

		switch (style) {
		// The one-argument BasicStroke uses Java's default square caps and miter joins, not the
		// cap and join settings above.
		case xlContinuous:
			return new BasicStroke(this.getWeight());

		case xlDash:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 4 * getWeight(),
					3 * getWeight() }, 0);

		case xlDashDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 4 * getWeight(),
					3 * getWeight(), getWeight(), 3 * getWeight() }, 0);

		case xlDashDotDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 4 * getWeight(),
					3 * getWeight(), getWeight(), 3 * getWeight(), getWeight(), 3 * getWeight() }, 0);
		case xlDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { getWeight(),
					getWeight() }, 0);

		case xlDouble:
			return new CompoundStroke(0, getWeight());

		// Returns the given shape itself rather than an outline of it.
		case xlLineStyleNone:
			return new Stroke() {

				@Override
				public Shape createStrokedShape(Shape shape) {
					return shape;
				}
			};

		case xlSlantDashDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] {
					3 * getWeight(),
					3 * getWeight(), getWeight(), 3 * getWeight() }, 0);

		case xlSolid:

			return new BasicStroke(this.getWeight());

		case xlLongDash:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 6 * getWeight(),
					3 * getWeight() }, 0);
		case xlLongDashDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 6 * getWeight(),
					3 * getWeight(), getWeight(), 3 * getWeight() }, 0);
		case xlLongDashDotDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { 6 * getWeight(),
					3 * getWeight(), getWeight(), 3 * getWeight(), getWeight(),
					3 * getWeight() }, 0);
		case xlRoundDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] { getWeight(),
					getWeight() }, 0);
		case xlSquareDot:
			return new BasicStroke(this.getWeight(), getCapCode(), getJoinCode(), 10f, new float[] {
					2 * getWeight(),
					getWeight() }, 0);

		}

		// Fallback for any style that has no case above.
		return new BasicStroke(this.getWeight());
	}

	public void setFillFormat(PaintProvider fillFormat) {
		this.fillFormat = fillFormat;
	}
}
