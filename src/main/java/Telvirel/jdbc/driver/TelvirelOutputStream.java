package Telvirel.jdbc.driver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

import javax.transaction.xa.Xid;

/**
 * Writing side of the TCP wire codec; the packet form is told in TelvirelInputStream.
 * flush() fills the packet id and length into the header item and sends the buffer; bytes that
 * do not start with a header item (the greeting) go out raw. The buffer grows past its size when
 * it must, and getFreeBufferSize counts from the size the server reported.
 */
class TelvirelOutputStream
{
	private OutputStream out;
	byte[] buf;
	/** bytes written to buf */
	int count = 0;
	private int bufSize;
	private int markPos = 0;
	private int packId = 0;
	boolean isBigEndian = true;
	/** time of the last send */
	long timeStamp = System.currentTimeMillis();
	/** thread of the last send */
	Thread currentThread = null;

	TelvirelOutputStream(OutputStream out, int size)
	{
		this.out = out;
		bufSize = size;
		buf = new byte[ size > 64 ? size : 64 ];
	}

	void close() throws IOException { out.close(); }

	void flush() throws IOException
	{
		if ( count >= 16 && readInt( 4 ) == TelvirelInputStream.PROT ) {
			writeIntTo( 8, ++packId );
			writeIntTo( 12, count );
		}
		currentThread = Thread.currentThread();
		out.write( buf, 0, count );
		out.flush();
		timeStamp = System.currentTimeMillis();
		count = 0;
	}

	int getFreeBufferSize() { return bufSize - count; }

	int getPackId() { return packId; }

	void reset() { count = 0; }

	void sureBufSize(int size) { if ( size > bufSize ) bufSize = size; }

	private void ensure(int n)
	{
		if ( count + n > buf.length ) {
			byte[] nb = new byte[ Math.max( buf.length * 2, count + n ) ];
			System.arraycopy( buf, 0, nb, 0, count );
			buf = nb;
		}
	}

	/** writes n zero bytes */
	void skip(int n)
	{
		ensure( n );
		java.util.Arrays.fill( buf, count, count + n, (byte)0 );
		count += n;
	}

	void align8() { skip( ( 8 - ( count & 7 ) ) & 7 ); }

	void write(byte[] b)
	{
		ensure( b.length );
		System.arraycopy( b, 0, buf, count, b.length );
		count += b.length;
	}

	/** marks the length field of a BINY item that writeMarkLegth fills */
	void mark() { markPos = count; }

	void writeMarkLegth()
	{
		writeLongTo( markPos, count - markPos - 8 );
		align8();
	}

	void writeLongTo(int at, long v)
	{
		writeIntTo( at, (int)( v >>> 32 ) );
		writeIntTo( at + 4, (int)v );
	}

	private void writeIntTo(int at, int v)
	{
		buf[ at ] = (byte)( v >>> 24 );
		buf[ at + 1 ] = (byte)( v >>> 16 );
		buf[ at + 2 ] = (byte)( v >>> 8 );
		buf[ at + 3 ] = (byte)v;
	}

	private int readInt(int at)
	{
		return ( buf[ at ] & 0xff ) << 24 | ( buf[ at + 1 ] & 0xff ) << 16 | ( buf[ at + 2 ] & 0xff ) << 8 | ( buf[ at + 3 ] & 0xff );
	}

	void writeByte(byte b)
	{
		ensure( 1 );
		buf[ count++ ] = b;
	}

	void writeShort(short v)
	{
		writeByte( (byte)( v >>> 8 ) );
		writeByte( (byte)v );
	}

	void writeInt(int v)
	{
		ensure( 4 );
		writeIntTo( count, v );
		count += 4;
	}

	void writeLong(long v)
	{
		writeInt( (int)( v >>> 32 ) );
		writeInt( (int)v );
	}

	void writeShortE(short v) { writeShort( isBigEndian ? v : cmProtocol.swap( v ) ); }

	void writeIntE(int v) { writeInt( isBigEndian ? v : cmProtocol.swap( v ) ); }

	void writeLongE(long v) { writeLong( isBigEndian ? v : cmProtocol.swap( v ) ); }

	void writeProtocol(int p) { align8(); writeInt( p ); }

	void writeType(int t) { writeInt( t ); }

	void writeVersion(short major, short minor, int patch)
	{
		writeShort( major );
		writeShort( minor );
		writeInt( patch );
	}

	/** the type STRG, the length and the bytes of str in the given character set */
	void writeString(String str, int charSetCode) throws UnsupportedEncodingException
	{
		byte[] b = str.getBytes( TelvirelInputStream.charsetName( charSetCode ) );
		writeType( TelvirelInputStream.STRG );
		writeLong( b.length );
		write( b );
		align8();
	}

	void writeSQL_NULL() { align8(); writeLong( 0 ); }

	void writeSQLShort(short v) { align8(); writeShort( v ); }

	void writeSQLInt(int v) { align8(); writeInt( v ); }

	void writeSQLLong(long v) { align8(); writeLong( v ); }

	void writeFloat(float v) { writeSQLInt( Float.floatToIntBits( v ) ); }

	void writeDouble(double v) { writeSQLLong( Double.doubleToLongBits( v ) ); }

	/** a length, -1 for NULL, and the bytes */
	void writeSQL_BINARY(byte[] b)
	{
		writeSQLInt( b == null ? -1 : b.length );
		if ( b != null ) write( b );
	}

	void writeSQL_BYTES(byte[] b) { writeSQL_BINARY( b ); }

	void writeSQL_CHAR(byte[] b) { writeSQL_BINARY( b ); }

	void writeSQL_NIBBLE(byte[] b) { writeSQL_BINARY( b ); }

	/** the form readTimestamp reads: year, month, day, hour, minute, second, a pad byte, microseconds */
	void writeTimestamp(Timestamp v)
	{
		skip( ( 4 - ( count & 3 ) ) & 3 );
		if ( v == null ) {
			writeShortE( Short.MIN_VALUE );
			skip( 10 );
			return;
		}
		writeShortE( (short)( v.getYear() + 1900 ) );
		writeByte( (byte)( v.getMonth() + 1 ) );
		writeByte( (byte)v.getDate() );
		writeByte( (byte)v.getHours() );
		writeByte( (byte)v.getMinutes() );
		writeByte( (byte)v.getSeconds() );
		skip( 1 );
		writeIntE( v.getNanos() / 1000 );
	}

	/** the XID items that cmProtocolTCP.readXID reads back */
	void writeXid(Xid xid)
	{
		byte[] g = xid.getGlobalTransactionId();
		byte[] b = xid.getBranchQualifier();
		writeProtocol( 2019050566 );
		writeType( 1397509703 );
		writeLong( xid.getFormatId() );
		writeProtocol( 2019050567 );
		writeType( 1397509703 );
		writeLong( g.length );
		writeProtocol( 2019050562 );
		writeType( 1397509703 );
		writeLong( b.length );
		writeProtocol( 2019050564 );
		writeType( 1397509703 );
		writeLong( 0 );
		write( g );
		write( b );
	}
}
