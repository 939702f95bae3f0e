/*
 * Keeps its rings as LineStrings for writing and printing, and also copies the points of every
 * ring into one flat xs/ys pair so that Geometry's bounds cover all rings. Reading goes through
 * readRings and LineString's wire constructor, and writing goes through writeSelf, in the same
 * layout.
 */
package Telvirel.jdbc.driver;

/**
 * A polygon: its outer ring, then its holes. Its data is the number of rings, 4 pad bytes, then
 * each ring as a LineString writes it.
 */
public class Polygon extends Geometry
{
	private LineString[] rings;

	public Polygon(LineString[] rings)
	{
		this.rings = rings;
		// The first pass sizes the flat arrays and the second copies each ring at offset n. Rings
		// of 4 and 5 points fill slots 0 to 3 and 4 to 8.
		int n = 0;
		for ( int i = 0; i < rings.length; i ++ ) n += rings[ i ].xs.length;
		xs = new double[ n ];
		ys = new double[ n ];
		n = 0;
		for ( int i = 0; i < rings.length; i ++ ) {
			System.arraycopy( rings[ i ].xs, 0, xs, n, rings[ i ].xs.length );
			System.arraycopy( rings[ i ].ys, 0, ys, n, rings[ i ].ys.length );
			n += rings[ i ].xs.length;
		}
	}

	Polygon(cmProtocol cm)
	{
		// readRings is static because the ring array must exist before this(...), which has to be
		// the first statement.
		this( readRings( cm ) );
	}

	private static LineString[] readRings(cmProtocol cm)
	{
		LineString[] rings = new LineString[ cm.readIntE() ];
		cm.rSkip( 4 );
		for ( int i = 0; i < rings.length; i ++ ) rings[ i ] = new LineString( cm );
		return rings;
	}

	public int getNumRings() { return rings.length; }

	public LineString getRing(int i) { return rings[ i ]; }

	public int geometryType() { return 3; }

	public int getSize()
	{
		// Rings of 4 and 5 points give 8 + 40 + 48 = 96.
		int size = 8;
		for ( int i = 0; i < rings.length; i ++ ) size += rings[ i ].getSize();
		return size;
	}

	void writeSelf(cmProtocol cm)
	{
		cm.writeIntE( rings.length );
		cm.wSkip( 4 );
		for ( int i = 0; i < rings.length; i ++ ) rings[ i ].writeSelf( cm );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer( "POLYGON (" );
		for ( int i = 0; i < rings.length; i ++ ) {
			if ( i > 0 ) sb.append( ", " );
			sb.append( '(' ).append( rings[ i ].points( 0, rings[ i ].xs.length ) ).append( ')' );
		}
		return sb.append( ')' ).toString();
	}
}
