/*
 * Stores its one coordinate as one-element xs and ys arrays, so Geometry's bounds and points
 * helpers work for it unchanged.
 */
package Telvirel.jdbc.driver;

/**
 * A point: its data is x and y.
 */
public class Point extends Geometry
{
	public Point(double x, double y)
	{
		xs = new double[] { x };
		ys = new double[] { y };
	}

	Point(cmProtocol cm)
	{
		// Java evaluates arguments left to right, so x is read before y, which is the order
		// writeSelf writes them.
		this( cm.readDouble(), cm.readDouble() );
	}

	public double getX() { return xs[ 0 ]; }

	public double getY() { return ys[ 0 ]; }

	public int geometryType() { return 1; }

	public int getSize() { return 16; }

	void writeSelf(cmProtocol cm)
	{
		cm.writeLongE( Double.doubleToLongBits( xs[ 0 ] ) );
		cm.writeLongE( Double.doubleToLongBits( ys[ 0 ] ) );
	}

	public String toString() { return "POINT (" + points( 0, 1 ) + ")"; }
}
