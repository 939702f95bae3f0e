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
import java.util.Arrays;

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

	private void putInt(int at, int v)
	{
		buf[ at ] = (byte)( v >>> 24 );
		buf[ at + 1 ] = (byte)( v >>> 16 );
		buf[ at + 2 ] = (byte)( v >>> 8 );
		buf[ at + 3 ] = (byte)v;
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
}
