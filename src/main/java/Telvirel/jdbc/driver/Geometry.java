package Telvirel.jdbc.driver;

/**
 * A geometry value: a Point (type 1), a LineString (2) or a Polygon (3). On the wire a shape is
 * its header (type, size, bounding box) and then the data that the shape writes itself with
 * writeSelf and reads back in its constructor; coordinates travel in the server's byte order.
 */
public abstract class Geometry
{
	/** x and y of every point of the shape */
	double[] xs, ys;

	/** 1 point, 2 line string, 3 polygon */
	public abstract int geometryType();

	/** bytes of the shape's data after the header */
	public abstract int getSize();

	public double getMinX() { return bound( xs, false ); }

	public double getMinY() { return bound( ys, false ); }

	public double getMaxX() { return bound( xs, true ); }

	public double getMaxY() { return bound( ys, true ); }

	private static double bound(double[] v, boolean max)
	{
		double b = v[ 0 ];
		for ( int i = 1; i < v.length; i ++ ) {
			b = max ? Math.max( b, v[ i ] ) : Math.min( b, v[ i ] );
		}
		return b;
	}

	/** the points from..to-1 as "x y, x y" */
	String points(int from, int to)
	{
		StringBuffer sb = new StringBuffer();
		for ( int i = from; i < to; i ++ ) {
			if ( i > from ) sb.append( ", " );
			sb.append( xs[ i ] ).append( ' ' ).append( ys[ i ] );
		}
		return sb.toString();
	}
}
