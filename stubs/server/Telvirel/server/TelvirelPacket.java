/*
 * Stand-in for the Telvirel server, written for the driver's tests: it speaks the driver's TCP
 * protocol (as Telvirel.jdbc.driver.cmProtocolTCP writes and reads it) and hands the SQL to H2.
 * This file is the packet codec, the server side of TelvirelInputStream / TelvirelOutputStream.
 */
package Telvirel.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One packet, read from the driver or written to it. A packet is a run of 8-byte-aligned items:
 * [protocol:4][type:4] and an 8-byte value, or for BINY and STRG an 8-byte length and a body padded
 * to 8. The first item is the header [protocol][PROT][packId:4][packetLength:4]. Codes, lengths and
 * plain values are in network order; the E-suffixed values are in the server's byte order.
 * Positions are counted from the packet start, as the driver aligns its values to them.
 */
final class TelvirelPacket
{
	static final int PROT = 1347571540;
	static final int BINY = 1112100441;
	static final int STRG = 1398035015;
	static final int ULNG = 1431064135;
	static final int SINT = 1397313108;

	byte[] buf = new byte[ 4096 ];
	/** read position, or count of bytes written */
	int pos = 0;
	/** protocol code of the packet just read, then of the current item */
	int protocol = 0;
	private int length = 0;
	private int itemEnd = 0;
	private int markPos = 0;
	private final boolean bigEndian;

	TelvirelPacket(boolean bigEndian)
	{
		this.bigEndian = bigEndian;
	}

	/** reads len bytes; false if the stream ends before the first one */
	static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException
	{
		for ( int n = 0; n < len; )
		{
			int r = in.read( b, off + n, len - n );
			if ( r < 0 )
			{
				if ( n == 0 )
				{
					return false;
				}
				throw new IOException( "connection closed by peer" );
			}
			n += r;
		}
		return true;
	}

	// ---------------------------------------------------------------- reading

	/** reads the next packet; false when the peer has closed the connection */
	boolean read(InputStream in) throws IOException
	{
		if ( ! readFully( in, buf, 0, 16 ) )
		{
			return false;
		}
		length = getInt( 12 );
		if ( length < 16 )
		{
			throw new IOException( "invalid packet length " + length );
		}
		if ( buf.length < length )
		{
			buf = Arrays.copyOf( buf, length );
		}
		if ( ! readFully( in, buf, 16, length - 16 ) )
		{
			throw new IOException( "connection closed by peer" );
		}
		protocol = getInt( 0 );
		pos = itemEnd = 16;
		return true;
	}

	int packId()
	{
		return getInt( 8 );
	}

	/** moves to the next item, leaving pos on its value (or its length); false at the end */
	boolean next()
	{
		int at = ( Math.max( pos, itemEnd ) + 7 ) & ~7;
		if ( at + 8 > length )
		{
			pos = length;
			return false;
		}
		protocol = getInt( at );
		int type = getInt( at + 4 );
		pos = at + 8;
		itemEnd = ( type == BINY || type == STRG ) ? pos + 8 + (int)getLong( pos ) : pos + 8;
		return true;
	}

	void readAlign(int n)
	{
		pos = ( pos + n - 1 ) & -n;
	}

	byte readByte()
	{
		return buf[ pos++ ];
	}

	short readShort()
	{
		pos += 2;
		return (short)( ( buf[ pos - 2 ] & 0xff ) << 8 | ( buf[ pos - 1 ] & 0xff ) );
	}

	int readInt()
	{
		pos += 4;
		return getInt( pos - 4 );
	}

	long readLong()
	{
		pos += 8;
		return getLong( pos - 8 );
	}

	short readShortE()
	{
		short v = readShort();
		return bigEndian ? v : Short.reverseBytes( v );
	}

	int readIntE()
	{
		int v = readInt();
		return bigEndian ? v : Integer.reverseBytes( v );
	}

	long readLongE()
	{
		long v = readLong();
		return bigEndian ? v : Long.reverseBytes( v );
	}

	byte[] readBytes(int n)
	{
		byte[] b = Arrays.copyOfRange( buf, pos, pos + n );
		pos += n;
		return b;
	}

	/** the body of a STRG item: its length, then its bytes */
	String readString(String charset) throws IOException
	{
		int n = (int)readLong();
		String s = new String( buf, pos, n, charset );
		pos += n;
		return s;
	}

	/** a column value of the forms [n:int4 (-1 = NULL)][n bytes], aligned to 8 */
	byte[] readSqlBytes()
	{
		readAlign( 8 );
		int n = readInt();
		return n < 0 ? null : readBytes( n );
	}

	/** the driver's timestamp: aligned to 4, local fields, NULL when the year is -32768 */
	LocalDateTime readSqlTimestamp()
	{
		readAlign( 4 );
		int year = readShortE();
		int month = readByte();
		int day = readByte();
		int hour = readByte();
		int minute = readByte();
		int second = readByte();
		pos++;
		int micro = readIntE();
		if ( year == Short.MIN_VALUE )
		{
			return null;
		}
		return LocalDateTime.of( year, month, day, hour, minute, second, micro * 1000 );
	}

	/**
	 * A geometry parameter as cmProtocolTCP.writeSQL_GEOMETRY writes it, not aligned: a short
	 * length, 0 for NULL (6 more zero bytes follow), else that many bytes: the type (1 point,
	 * 2 line string, 3 polygon), 3 pad bytes, the size (intE), the bounds (4 doubles), then the
	 * shape: a point is x y; a line string [n:intE][pad 4] and n times x y; a polygon
	 * [rings:intE][pad 4] and each ring as a line string. Doubles are their bits in the server's
	 * byte order. Returned as WKT ("POINT (1.0 2.0)"), null for NULL.
	 */
	String readGeometry() throws SQLException
	{
		int n = readShort() & 0xffff;
		if ( n == 0 )
		{
			pos += 6;
			return null;
		}
		int end = pos + n;
		int type = readByte();
		pos += 3 + 4 + 32;
		String wkt;
		switch ( type )
		{
		case 1:
			wkt = "POINT (" + readPoints( 1 ) + ")";
			break;
		case 2:
			wkt = "LINESTRING " + readRing();
			break;
		case 3:
			int rings = readIntE();
			pos += 4;
			StringBuilder sb = new StringBuilder( "POLYGON (" );
			for ( int i = 0; i < rings; i++ )
			{
				sb.append( i > 0 ? ", " : "" ).append( readRing() );
			}
			wkt = sb.append( ')' ).toString();
			break;
		default:
			throw new SQLException( "unknown geometry type " + type, "22023", 0 );
		}
		pos = end;
		return wkt;
	}

	/** [n:intE][pad 4] and n points, as "(x y, x y)" */
	private String readRing()
	{
		int n = readIntE();
		pos += 4;
		return "(" + readPoints( n ) + ")";
	}

	private String readPoints(int n)
	{
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < n; i++ )
		{
			sb.append( i > 0 ? ", " : "" ).append( Double.longBitsToDouble( readLongE() ) );
			sb.append( ' ' ).append( Double.longBitsToDouble( readLongE() ) );
		}
		return sb.toString();
	}

	private int getInt(int at)
	{
		return ( buf[ at ] & 0xff ) << 24 | ( buf[ at + 1 ] & 0xff ) << 16 | ( buf[ at + 2 ] & 0xff ) << 8 | ( buf[ at + 3 ] & 0xff );
	}

	private long getLong(int at)
	{
		return ( (long)getInt( at ) << 32 ) | ( getInt( at + 4 ) & 0xffffffffL );
	}

	// ---------------------------------------------------------------- writing

	/** starts a reply packet with its header item */
	void start(int protocol, int packId)
	{
		pos = 0;
		writeInt( protocol );
		writeInt( PROT );
		writeInt( packId );
		writeInt( 0 );
	}

	/** fills in the packet length and sends the packet */
	void send(OutputStream out) throws IOException
	{
		putInt( 12, pos );
		out.write( buf, 0, pos );
		out.flush();
	}

	private void ensure(int n)
	{
		if ( pos + n > buf.length )
		{
			buf = Arrays.copyOf( buf, Math.max( buf.length * 2, pos + n ) );
		}
	}

	/** writes zeros up to the next multiple of n */
	void writeAlign(int n)
	{
		int to = ( pos + n - 1 ) & -n;
		ensure( to - pos );
		Arrays.fill( buf, pos, to, (byte)0 );
		pos = to;
	}

	void write(byte[] b)
	{
		ensure( b.length );
		System.arraycopy( b, 0, buf, pos, b.length );
		pos += b.length;
	}

	void writeByte(int v)
	{
		ensure( 1 );
		buf[ pos++ ] = (byte)v;
	}

	void writeShort(int v)
	{
		writeByte( v >>> 8 );
		writeByte( v );
	}

	void writeInt(int v)
	{
		ensure( 4 );
		putInt( pos, v );
		pos += 4;
	}

	void writeLong(long v)
	{
		writeInt( (int)( v >>> 32 ) );
		writeInt( (int)v );
	}

	void writeShortE(short v)
	{
		writeShort( bigEndian ? v : Short.reverseBytes( v ) );
	}

	void writeIntE(int v)
	{
		writeInt( bigEndian ? v : Integer.reverseBytes( v ) );
	}

	void writeLongE(long v)
	{
		writeLong( bigEndian ? v : Long.reverseBytes( v ) );
	}

	/** writes n zero bytes */
	void writeZeros(int n)
	{
		ensure( n );
		Arrays.fill( buf, pos, pos + n, (byte)0 );
		pos += n;
	}

	private void putInt(int at, int v)
	{
		buf[ at ] = (byte)( v >>> 24 );
		buf[ at + 1 ] = (byte)( v >>> 16 );
		buf[ at + 2 ] = (byte)( v >>> 8 );
		buf[ at + 3 ] = (byte)v;
	}

	void putShort(int at, int v)
	{
		buf[ at ] = (byte)( v >>> 8 );
		buf[ at + 1 ] = (byte)v;
	}

	void putLong(int at, long v)
	{
		putInt( at, (int)( v >>> 32 ) );
		putInt( at + 4, (int)v );
	}

	/** starts an item: aligned to 8, its protocol code and its type */
	void item(int protocol, int type)
	{
		writeAlign( 8 );
		writeInt( protocol );
		writeInt( type );
	}

	void ulng(int protocol, long v)
	{
		item( protocol, ULNG );
		writeLong( v );
	}

	void sint(int protocol, int v)
	{
		item( protocol, SINT );
		writeInt( v );
		writeInt( 0 );
	}

	void strg(int protocol, byte[] b)
	{
		item( protocol, STRG );
		writeLong( b.length );
		write( b );
		writeAlign( 8 );
	}

	/** starts a BINY item whose length endBiny fills in */
	void beginBiny(int protocol)
	{
		item( protocol, BINY );
		markPos = pos;
		writeLong( 0 );
	}

	void endBiny()
	{
		putLong( markPos, pos - markPos - 8 );
		writeAlign( 8 );
	}

	// ---------------------------------------------------------------- column values

	void sqlShort(short v)
	{
		writeAlign( 8 );
		writeShort( v );
	}

	void sqlInt(int v)
	{
		writeAlign( 8 );
		writeInt( v );
	}

	void sqlLong(long v)
	{
		writeAlign( 8 );
		writeLong( v );
	}

	/** [n:int4 (-1 = NULL)][n bytes] */
	void sqlBytes(byte[] b)
	{
		sqlInt( b == null ? -1 : b.length );
		if ( b != null )
		{
			write( b );
		}
	}

	/** [len:int4 (-1 = NULL)][exactly len bytes], the value cut or zero-padded to len */
	void sqlFixedBytes(byte[] b, int len)
	{
		if ( b == null )
		{
			sqlInt( -1 );
			return;
		}
		sqlInt( len );
		write( Arrays.copyOf( b, len ) );
	}

	/** the form readSqlTimestamp reads */
	void sqlTimestamp(LocalDateTime t)
	{
		writeAlign( 4 );
		if ( t == null )
		{
			writeShortE( Short.MIN_VALUE );
			for ( int i = 0; i < 10; i++ )
			{
				writeByte( 0 );
			}
			return;
		}
		writeShortE( (short)t.getYear() );
		writeByte( t.getMonthValue() );
		writeByte( t.getDayOfMonth() );
		writeByte( t.getHour() );
		writeByte( t.getMinute() );
		writeByte( t.getSecond() );
		writeByte( 0 );
		writeIntE( t.getNano() / 1000 );
	}

	/**
	 * A number as TelvirelInputStream.readBigDecimal reads it: [n:int4 (-1 = NULL)] then n bytes:
	 * the count of the bytes after it, the sign and base-100 exponent (0x80 alone for zero;
	 * 0x80 | (64 + E) when positive, 64 - E when negative), then base-100 digits (99 - d when
	 * negative), so that the value is 0.d1d2..dn * 100^E. The scale the driver reads back is
	 * always even: 1.5 comes back as 1.50.
	 */
	void sqlNumber(BigDecimal v) throws SQLException
	{
		if ( v == null )
		{
			sqlInt( -1 );
			return;
		}
		if ( v.signum() == 0 )
		{
			sqlInt( 2 );
			writeByte( 1 );
			writeByte( 0x80 );
			return;
		}
		boolean negative = v.signum() < 0;
		BigInteger u = v.unscaledValue().abs();
		int scale = v.scale();
		if ( scale < 0 )
		{
			u = u.multiply( BigInteger.TEN.pow( -scale ) );
			scale = 0;
		}
		if ( ( scale & 1 ) != 0 )
		{
			u = u.multiply( BigInteger.TEN );
			scale++;
		}
		byte[] digits = new byte[ 128 ];
		int n = 0;
		BigInteger hundred = BigInteger.valueOf( 100 );
		for ( ; u.signum() > 0; n++ )
		{
			if ( n == 126 )
			{
				throw new SQLException( "numeric value " + v + " has too many digits for the driver", "22003", 22003 );
			}
			BigInteger[] qr = u.divideAndRemainder( hundred );
			digits[ n ] = qr[ 1 ].byteValue();
			u = qr[ 0 ];
		}
		int exp = n - scale / 2;
		if ( exp < -63 || exp > 63 )
		{
			throw new SQLException( "numeric value " + v + " is out of the driver's range", "22003", 22003 );
		}
		sqlInt( n + 2 );
		writeByte( n + 1 );
		writeByte( negative ? 64 - exp : 0x80 | ( 64 + exp ) );
		for ( int i = n - 1; i >= 0; i-- )
		{
			writeByte( negative ? 99 - digits[ i ] : digits[ i ] );
		}
	}

	/**
	 * A geometry value as cmProtocolTCP.readSQL_GEOMETRY reads it, from its WKT (null for NULL):
	 * aligned to 8, a 48-byte header [type:1][pad 3][size:intE][minX, minY, maxX, maxY: doubles'
	 * bits, longE][pad 8] (type 0 and zeros for NULL), then the shape as readGeometry reads it,
	 * size being its byte count. POINT, LINESTRING and POLYGON of x y coordinates only.
	 */
	void sqlGeometry(String wkt) throws SQLException
	{
		writeAlign( 8 );
		if ( wkt == null )
		{
			writeZeros( 48 );
			return;
		}
		String w = wkt.trim();
		if ( w.startsWith( "SRID=" ) )
		{
			w = w.substring( w.indexOf( ';' ) + 1 ).trim();
		}
		int open = w.indexOf( '(' );
		String kind = open < 0 ? "" : w.substring( 0, open ).trim().toUpperCase( Locale.ROOT );
		int type = kind.equals( "POINT" ) ? 1 : kind.equals( "LINESTRING" ) ? 2 : kind.equals( "POLYGON" ) ? 3 : 0;
		// the rings: the innermost (...) groups, each of "x y" points
		List<double[]> rings = new ArrayList<double[]>();
		for ( int i = open, start = -1; type != 0 && i < w.length(); i++ )
		{
			if ( w.charAt( i ) == '(' )
			{
				start = i + 1;
			}
			else if ( w.charAt( i ) == ')' && start >= 0 )
			{
				rings.add( points( w.substring( start, i ) ) );
				start = -1;
			}
		}
		if ( rings.isEmpty() || rings.contains( null ) || ( type == 1 || type == 2 ) && rings.size() != 1 || type == 1 && rings.get( 0 ).length != 2 )
		{
			throw new SQLException( "geometry not supported by the driver (POINT, LINESTRING or POLYGON of x y only): " + wkt, "0A000", 0 );
		}
		int size = type == 1 ? 16 : type == 2 ? 0 : 8;
		double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
		for ( double[] r : rings )
		{
			size += type == 1 ? 0 : 8 + 8 * r.length;
			for ( int i = 0; i < r.length; i += 2 )
			{
				minX = Math.min( minX, r[ i ] );
				maxX = Math.max( maxX, r[ i ] );
				minY = Math.min( minY, r[ i + 1 ] );
				maxY = Math.max( maxY, r[ i + 1 ] );
			}
		}
		writeByte( type );
		writeZeros( 3 );
		writeIntE( size );
		for ( double d : new double[] { minX, minY, maxX, maxY } )
		{
			writeLongE( Double.doubleToLongBits( d ) );
		}
		writeZeros( 8 );
		if ( type == 3 )
		{
			writeIntE( rings.size() );
			writeZeros( 4 );
		}
		for ( double[] r : rings )
		{
			if ( type != 1 )
			{
				writeIntE( r.length / 2 );
				writeZeros( 4 );
			}
			for ( double d : r )
			{
				writeLongE( Double.doubleToLongBits( d ) );
			}
		}
	}

	/** "x y, x y" as x, y, x, y; null unless every point has two numbers */
	private static double[] points(String s)
	{
		String[] p = s.trim().split( "\\s*,\\s*" );
		double[] v = new double[ 2 * p.length ];
		try
		{
			for ( int i = 0; i < p.length; i++ )
			{
				String[] xy = p[ i ].split( "\\s+" );
				if ( xy.length != 2 )
				{
					return null;
				}
				v[ 2 * i ] = Double.parseDouble( xy[ 0 ] );
				v[ 2 * i + 1 ] = Double.parseDouble( xy[ 1 ] );
			}
		}
		catch ( NumberFormatException e )
		{
			return null;
		}
		return v;
	}
}
