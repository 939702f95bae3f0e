/*
 * Stores a polyline in the x and y arrays inherited from Geometry, built either from Point objects
 * or from the wire. writeSelf emits the layout that the cmProtocol constructor reads, so the two
 * must change together.
 */
package Telvirel.jdbc.driver;

/**
 * A line string: its data is the number of points, 4 pad bytes, then x and y of each point.
 */
public class LineString extends Geometry
{
	public LineString(Point[] points)
	{
		xs = new double[ points.length ];
		ys = new double[ points.length ];
		for ( int i = 0; i < points.length; i ++ ) {
			xs[ i ] = points[ i ].getX();
			ys[ i ] = points[ i ].getY();
		}
	}

	LineString(cmProtocol cm)
	{
		int n = cm.readIntE();
		cm.rSkip( 4 );
		xs = new double[ n ];
		ys = new double[ n ];
		for ( int i = 0; i < n; i ++ ) {
			xs[ i ] = cm.readDouble();
			ys[ i ] = cm.readDouble();
		}
	}

	public int getNumPoints() { return xs.length; }

	/**
	 * Builds a new Point on each call, so changing the result leaves this line unchanged.
	 */
	public Point getPoint(int i) { return new Point( xs[ i ], ys[ i ] ); }

	public int geometryType() { return 2; }

	/**
	 * The count and the pad take 8 bytes and each point takes 16, so three points give 8 + 48 =
	 * 56.
	 */
	public int getSize() { return 8 + 16 * xs.length; }

	void writeSelf(cmProtocol cm)
	{
		cm.writeIntE( xs.length );
		cm.wSkip( 4 );
		for ( int i = 0; i < xs.length; i ++ ) {
			cm.writeLongE( Double.doubleToLongBits( xs[ i ] ) );
			cm.writeLongE( Double.doubleToLongBits( ys[ i ] ) );
		}
	}

	public String toString() { return "LINESTRING (" + points( 0, xs.length ) + ")"; }
}
