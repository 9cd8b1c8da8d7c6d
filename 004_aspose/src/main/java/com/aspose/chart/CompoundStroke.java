/*
 * A Stroke that outlines a shape at the first width and then outlines that outline at the second
 * width. The result follows the edges of the first stroke instead of forming one solid line.
 */
package com.aspose.chart;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;

public class CompoundStroke
  implements Stroke
{
  BasicStroke firstStroke;
  BasicStroke secondStroke;

  public CompoundStroke(float width1, float width2)
  {
    this.firstStroke = new BasicStroke(width1);
    this.secondStroke = new BasicStroke(width2);
  }

  public Shape createStrokedShape(Shape shape)
  {
    Shape shape2 = this.firstStroke.createStrokedShape(shape);
    return this.secondStroke.createStrokedShape(shape2);
  }
}
