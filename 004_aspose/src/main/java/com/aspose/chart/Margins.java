/*
 * Holds four margins, either as absolute amounts (unit type 1) or as fractions of a size (unit
 * type 2); any other unit type is rejected. shrink and the resolve methods take margins out of an
 * outer size. The FromTotal methods work backwards from an inner size to the margin that size
 * implies, and horizontalExtent and verticalExtent add those margins back to give the outer size.
 * For absolute margins every method simply returns the stored amount. EMPTY is an absolute
 * instance with all four sides at zero.
 */
package com.aspose.chart;

import java.awt.geom.Rectangle2D;

public class Margins
{
  public static final Margins EMPTY = new Margins(1, 0.0D, 0.0D, 0.0D, 0.0D);
  private int unitType;
  private double top;
  private double left;
  private double bottom;
  private double right;

  public Margins()
  {
    // The default is 1 absolute unit on each side.
    this(1.0D, 1.0D, 1.0D, 1.0D);
  }

  public Margins(double top, double left, double bottom, double right)
  {
    this(1, top, left, bottom, right);
  }

  public Margins(int unitType, double top, double left, double bottom, double right)
  {
    // Only 1 (absolute) and 2 (relative) are accepted.
    if ((unitType != 1) && (unitType != 2)) {
      throw new IllegalArgumentException("Null 'unitType' argument.");
    }
    this.unitType = unitType;
    this.top = top;
    this.bottom = bottom;
    this.left = left;
    this.right = right;
  }

  public double getTop()
  {
    return this.top;
  }

  public double getLeft() {
    return this.left;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Margins)) {
      return false;
    }
    Margins that = (Margins)obj;
    if (that.unitType != this.unitType) {
      return false;
    }
    if (this.left != that.left) {
      return false;
    }
    if (this.right != that.right) {
      return false;
    }
    if (this.top != that.top) {
      return false;
    }
    if (this.bottom != that.bottom) {
      return false;
    }
    return true;
  }

  /**
   * For relative margins of 0.1 top and bottom and 0.05 left and right, a 200x100 rectangle at
   * (0,0) becomes (10, 10, 180, 80). Left and right scale with the width and top and bottom with
   * the height.
   */
  public Rectangle2D shrink(Rectangle2D base)
  {
    if (base == null) {
      throw new IllegalArgumentException("Null 'base' argument.");
    }
    double t = 0.0D;
    double b = 0.0D;
    double l = 0.0D;
    double r = 0.0D;

    t = resolveTop(base.getHeight());
    b = resolveBottom(base.getHeight());
    l = resolveLeft(base.getWidth());
    r = resolveRight(base.getWidth());

    return new Rectangle2D.Double(
      base.getX() + l, 
      base.getY() + t, 
      base.getWidth() - l - r, 
      base.getHeight() - t - b);
  }

  public double resolveTop(double base)
  {
    double result = this.top;
    if (this.unitType == 2) {
      result = this.top * base;
    }
    return result;
  }

  /**
   * Treats total as the inner size left after both vertical margins. For top 0.1 and bottom 0.1, a
   * total of 80 gives an outer size of 80 / 0.8 = 100 and a top margin of 10. If top + bottom
   * equals 1, the divisor is zero.
   */
  public double topFromTotal(double total)
  {
    double result = this.top;
    if (this.unitType == 2) {
      result = total / (1.0D - this.top - this.bottom) * this.top;
    }
    return result;
  }

  public double resolveBottom(double base)
  {
    double result = this.bottom;
    if (this.unitType == 2) {
      result = this.bottom * base;
    }
    return result;
  }

  public double bottomFromTotal(double total)
  {
    double result = this.bottom;
    if (this.unitType == 2) {
      result = total / (1.0D - this.top - this.bottom) * this.bottom;
    }
    return result;
  }

  public double resolveLeft(double base)
  {
    double result = this.left;
    if (this.unitType == 2) {
      result = this.left * base;
    }
    return result;
  }

  /**
   * Works like topFromTotal, but uses left and right as the pair that shares the outer size.
   */
  public double leftFromTotal(double total)
  {
    double result = this.left;
    if (this.unitType == 2) {
      result = total / (1.0D - this.left - this.right) * this.left;
    }
    return result;
  }

  public double resolveRight(double base)
  {
    double result = this.right;
    if (this.unitType == 2) {
      result = this.right * base;
    }
    return result;
  }

  public double rightFromTotal(double total)
  {
    double result = this.right;
    if (this.unitType == 2) {
      result = total / (1.0D - this.left - this.right) * this.right;
    }
    return result;
  }

  /**
   * Undoes shrink: an inner width of 180 with left and right at 0.05 gives 180 + 10 + 10 = 200.
   * Absolute margins are simply added.
   */
  public double horizontalExtent(double base)
  {
    return base + leftFromTotal(base) + rightFromTotal(base);
  }

  public double verticalExtent(double base)
  {
    return base + topFromTotal(base) + bottomFromTotal(base);
  }
}
