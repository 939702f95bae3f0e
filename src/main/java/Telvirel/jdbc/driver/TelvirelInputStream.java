package Telvirel.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Reading side of the TCP wire codec.
 * A packet is a run of 8-byte-aligned items. Each item is a 4-byte protocol code and a 4-byte type
 * code, then an 8-byte value, or, for the types BINY and STRG, an 8-byte length and a body padded
 * to 8 bytes. The first item of a packet is its header: type PROT, then the packet id and the
 * packet length (4 bytes each). Codes, lengths and the plain reads use network order; the
 * E-suffixed reads and readDouble use the server's byte order (isBigEndian, set at login).
 * Column values (readSQL_*) start on an 8-byte boundary; a NULL is marked by the type's smallest
 * value, NaN, a length of -1 or a year of -32768.
 */
class TelvirelInputStream
{
	static final int PROT = 1347571540;
	static final int BINY = 1112100441;
	static final int STRG = 1398035015;

	private InputStream in;
	byte[] buf;
	/** read position in buf */
	int pos = 0;
	/** bytes of the current packet */
	private int length = 0;
	private int protocol = 0;
	private int itemEnd = 0;
	boolean isBigEndian = true;
	/** time of the last receive */
	long timeStamp = System.currentTimeMillis();

	TelvirelInputStream(InputStream in, int size)
	{
		this.in = in;
		buf = new byte[size > 16 ? size : 16];
	}

	void allign4() { pos = ( pos + 3 ) & ~3; }

	void allign8() { pos = ( pos + 7 ) & ~7; }

	void close() throws IOException { in.close(); }

	int getProtocol() { return protocol; }

	/** reads len raw bytes from the socket, outside any packet */
	int read(byte[] b, int off, int len) throws IOException
	{
		int n = 0;
		while ( n < len ) {
			int r = in.read( b, off + n, len - n );
			if ( r < 0 ) throw new IOException( "connection closed by peer" );
			n += r;
		}
		return n;
	}

	/** reads the next packet, whatever its id */
	void readFromSock() throws IOException
	{
		read( buf, 0, 16 );
		pos = 8;
		length = readInt( 12 );
		if ( length < 16 ) throw new IOException( "invalid packet length " + length );
		if ( buf.length < length ) {
			byte[] nb = new byte[ length ];
			System.arraycopy( buf, 0, nb, 0, 16 );
			buf = nb;
		}
		read( buf, 16, length - 16 );
		protocol = readInt( 0 );
		pos = itemEnd = 16;
		timeStamp = System.currentTimeMillis();
	}

	/** reads the reply to packet packId; packets of earlier requests left unread are dropped */
	void readFromSock(int packId) throws IOException
	{
		do {
			readFromSock();
		} while ( readInt( 8 ) != packId );
	}

	/** moves to the next item, however much of the current one was read; false at the end */
	boolean readNext()
	{
		int next = ( Math.max( pos, itemEnd ) + 7 ) & ~7;
		if ( next + 8 > length ) {
			pos = length;
			return false;
		}
		protocol = readInt( next );
		int type = readInt( next + 4 );
		pos = next + 8;
		itemEnd = ( type == BINY || type == STRG ) ? pos + 8 + (int)readLong( pos ) : pos + 8;
		return true;
	}

	void reset()
	{
		pos = length = itemEnd = protocol = 0;
	}

	void skip(int n) { pos += n; }

	private int readInt(int at)
	{
		return ( buf[ at ] & 0xff ) << 24 | ( buf[ at + 1 ] & 0xff ) << 16 | ( buf[ at + 2 ] & 0xff ) << 8 | ( buf[ at + 3 ] & 0xff );
	}

	byte readByte() { return buf[ pos++ ]; }

	byte[] readBytes(int n)
	{
		byte[] b = new byte[ n ];
		System.arraycopy( buf, pos, b, 0, n );
		pos += n;
		return b;
	}

	short readShort()
	{
		pos += 2;
		return (short)( ( buf[ pos - 2 ] & 0xff ) << 8 | ( buf[ pos - 1 ] & 0xff ) );
	}

	int readInt()
	{
		pos += 4;
		return readInt( pos - 4 );
	}

	long readLong()
	{
		return ( (long)readInt() << 32 ) | ( readInt() & 0xffffffffL );
	}

	private long readLong(int at)
	{
		return ( (long)readInt( at ) << 32 ) | ( readInt( at + 4 ) & 0xffffffffL );
	}

	short readShortE() { return isBigEndian ? readShort() : cmProtocol.swap( readShort() ); }

	int readIntE() { return isBigEndian ? readInt() : cmProtocol.swap( readInt() ); }

	long readLongE() { return isBigEndian ? readLong() : cmProtocol.swap( readLong() ); }

	/** a double in the server's byte order, as cmProtocolIPC reads it */
	double readDouble() { return Double.longBitsToDouble( readLongE() ); }

	float readFloat() { return Float.intBitsToFloat( readInt() ); }

	/** a string item's body: its length, then its bytes */
	byte[] readSTRG() { return readBytes( (int)readLong() ); }

	String readString()
	{
		return new String( readSTRG(), java.nio.charset.StandardCharsets.UTF_8 );
	}

	Object readSQL_NULL()
	{
		allign8();
		pos += 8;
		return null;
	}

	Short readSQL_SMALLINT()
	{
		allign8();
		short v = readShort();
		return v == Short.MIN_VALUE ? null : new Short( v );
	}

	Integer readSQL_INTEGER()
	{
		allign8();
		int v = readInt();
		return v == Integer.MIN_VALUE ? null : new Integer( v );
	}

	Long readSQL_BIGINT()
	{
		allign8();
		long v = readLong();
		return v == Long.MIN_VALUE ? null : new Long( v );
	}

	Float readSQL_REAL()
	{
		allign8();
		float v = readFloat();
		return v != v ? null : new Float( v );
	}

	Double readSQL_DOUBLE()
	{
		allign8();
		double v = Double.longBitsToDouble( readLong() );
		return v != v ? null : new Double( v );
	}

	double readSQL_TIMEINTERVAL()
	{
		allign8();
		return Double.longBitsToDouble( readLong() );
	}

	/**
	 * A length and the bytes of a number: their count without this byte, the sign and base-100
	 * exponent (offset by 64, top bit set when positive, 0x80 alone for zero), then base-100
	 * digits, stored as 99 minus the digit when negative. Example: 3, 0xC1, 12, 34 is 12.34.
	 */
	BigDecimal readBigDecimal()
	{
		allign8();
		int n = readInt();
		if ( n < 0 ) return null;
		byte[] b = readBytes( n );
		int sExp = b[ 1 ] & 0xff;
		if ( sExp == 0x80 ) return new BigDecimal( 0 );
		boolean negative = ( sExp & 0x80 ) == 0;
		int exp = negative ? 64 - ( sExp & 0x7f ) : ( sExp & 0x7f ) - 64;
		BigInteger m = BigInteger.ZERO;
		for ( int i = 2; i <= b[ 0 ]; i ++ ) {
			m = m.multiply( BigInteger.valueOf( 100 ) ).add( BigInteger.valueOf( negative ? 99 - b[ i ] : b[ i ] ) );
		}
		return new BigDecimal( negative ? m.negate() : m, ( b[ 0 ] - 1 - exp ) * 2 );
	}

	BigDecimal readSQL_FLOAT() { return readBigDecimal(); }

	/** a length, -1 for NULL, and that many bytes */
	byte[] readSQL_BINARY()
	{
		allign8();
		int n = readInt();
		return n < 0 ? null : readBytes( n );
	}

	byte[] readSQL_NIBBLE() { return readSQL_BINARY(); }

	/** the same form, with len bytes whatever the length says */
	byte[] readSQL_BYTES(int len)
	{
		allign8();
		return readInt() < 0 ? null : readBytes( len );
	}

	/** the Java name of a character set code: 30000 KSC5601, 60000 MS949, 20866 KOI8-R, 1251 windows-1251, else UTF-8 */
	static String charsetName(int charSetCode)
	{
		return charSetCode == 30000 ? "KSC5601" : charSetCode == 60000 ? "MS949" : charSetCode == 20866 ? "KOI8-R"
			: charSetCode == 1251 ? "windows-1251" : "UTF-8";
	}

	String readSQL_CHAR(int charSetCode) throws SQLException
	{
		byte[] b = readSQL_BINARY();
		if ( b == null ) return null;
		try {
			return new String( b, charsetName( charSetCode ) );
		} catch ( java.io.UnsupportedEncodingException e ) {
			throw new SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Java VM enveronment unsupported requared encoding", "08S01" );
		}
	}

	String readSQL_VARCHAR(int charSetCode) throws SQLException { return readSQL_CHAR( charSetCode ); }

	public String toString() { return cmProtocol.dumpHex( buf, 0, length ); }
}
