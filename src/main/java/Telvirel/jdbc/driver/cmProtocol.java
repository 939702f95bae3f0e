package Telvirel.jdbc.driver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
* cmProtocol.class runs TELVIREL JDBC Driver base class for TELVIREL communication protocol.
* class cmProtocol is abstract declaration
*/
abstract class cmProtocol implements Constants
{
	/**
	* Lookup table for hexa dump
	*/
        static final char[] hex = {
	        '0', '1', '2', '3', '4', '5', '6', '7',
	        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	* Driver version strings
	*/
	protected static String versionString;

	///////////////////////////////////////////////////////////////
	// instance variable
	///////////////////////////////////////////////////////////////

	/**
	* Character set code used for string conversion
	*/
	protected int charSetCode = 30000;

	/**
	* Default read/write time Out
	*/
	protected int ioTimeout = 0;

	/**
	 * When set, it is told of fatal IO errors before the connection is closed.
	 */
	protected ABPooledConnection pooledConnection = null;

	/**
	* Driver properties
	*/
	protected Properties prop;

	/**
	* Default query time Out
	*/
	protected int queryTimeout = 0;

	/**
	* boolean flag for determine Endian of writeByte/readByte serialization
	*/
        boolean isBigEndian;

	/**
	* integer value for Protocol Return Code
	*/
	protected int ret;

	/**
	* boolean[] value for Statement ID table
	*/
	protected boolean[] stmtId = new boolean[ 1024 ];

	///////////////////////////////////////////////////////////////
	// /instance variable
	///////////////////////////////////////////////////////////////


	///////////////////////////////////////////////////////////////
	// abstract method
	///////////////////////////////////////////////////////////////
	abstract void writeByte( byte b );

	abstract void writeIntE( int dd );

	abstract void writeLongE( long ll );

	abstract void wSkip( int cnt );

	abstract int readIntE();

	abstract long readLongE();

	abstract double readDouble();

	abstract void rSkip( int cnt );

	abstract void close( int stmtId , int flags ) throws SQLException;

	/**
	* Close every statement still registered in the statement ID table.
	* SQLExceptions from single statements are ignored.
	*/
	synchronized void closeAll( int mode ) throws SQLException
	{
		// Slot 0 is checked here, although getStatementId never hands it out.
		for ( int loop = 0; loop < 1024; loop ++ ) {
			if ( stmtId[ loop ] ) {
				try {
					// A failing close is skipped so that the remaining statements are still
					// closed. Any other exception stops the loop with 08S01.
					close( loop , mode );
				} catch ( SQLException e ) {
				} catch ( Exception e ) {
					throw new SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage() , "08S01" , 0 );
				}
			}
		}
	}

	abstract void disconnect()
		throws SQLException;

	abstract int execDirect( String SQL )
                throws SQLException;

	abstract void execFetch( TelvirelResultSet ar , int fetchCount, int flag )
                throws SQLException;

	abstract int execPrepareStatement( TelvirelPreparedStatement ps )
                throws SQLException;

	abstract int execSQL( TelvirelStatement ps , String SQL )
                throws SQLException;

	/**
	 * close DB connection forcibly; does nothing here
	 */
	void fatalClose() {}

	/**
	* Called If an IO error is detected clould not connection to or 
	* communicate with TELVIREL DataBase system. 
	* @param  ioe   IOException
	* @exception    SQLException 
	*/
	private final void fireIOError( IOException ioe )
		throws SQLException
	{
		String msg = ioe.getMessage();
		// An IOException without a message is reported as a read timeout.
		if( msg == null ) msg = "read time out";
		SQLException sex = new SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg , "08S01" , 0 );
		// Order: notify the pool listeners, then close, then throw, so the pool sees the error
		// before the caller does.
		if( pooledConnection != null )
			 pooledConnection.fireConnectionFatalError( sex );
		fatalClose();
		throw sex;
	}

	abstract Xid[] processXArecover( int count, long flags ) throws XAException ;

	abstract int processXid( Xid xid , int branchFlags, int mode, long timeout )
                throws SQLException;

	abstract int setPrepareStatement( TelvirelPreparedStatement ps )
                throws SQLException;

	///////////////////////////////////////////////////////////////
	// Accessor
	///////////////////////////////////////////////////////////////
	int getCharSetCode() { return charSetCode; }
	public abstract long getIdleTime();
	/**
	* Return read write timeout value
	* @return  read time out value
	*/
	public int getIOTimeout() { return ioTimeout; }

	/**
	* Return query time Out value
	* @return  query time Out value
	* @exception SQLException
	*/
	public int getQueryTimeout() throws SQLException { return queryTimeout; }

	public synchronized int getStatementId() throws SQLException
	{
		try {
    		// Hands out the lowest free id in 1..1023 and marks it used. Once all 1023 are taken
    		// it throws HY014. A nulled table means the connection is closed.
    		for ( int loop = 1; loop < 1024; loop ++ ) {
    			if ( ! stmtId[ loop ] ) {
    				stmtId[ loop ] = true;
    				return loop;
				}
			}
		} catch ( NullPointerException e ) {
			String sqlErr = "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel ERR:Connection are closed!.";
			throw new SQLException( sqlErr , "HY014" );
		}
		// over maximum statemnt number !
		String sqlErr = "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel ERR:Exceeding Maximum statement number.";
		throw new SQLException( sqlErr , "HY014" );
	}
	public abstract boolean isClosed();
	public boolean ping() { return false; }
	/**
	 * Returns the negated argument, so 5 gives -5.
	 */
	public int ping( int cmd ) { return - cmd; }
	public abstract void resetIdleTimer();
	public synchronized void returnStatementId( int stmtId )
		throws SQLException
	{
		try {
			// Only a null table is tolerated. An id outside 0..1023 still throws
			// ArrayIndexOutOfBoundsException.
			this.stmtId[ stmtId ] = false;
		} catch ( NullPointerException e ) {
		}
	}
	void setCharSetCode( int charSetCode ) { this.charSetCode = charSetCode; }

	/**
	* Set read write timeout value
	* @param  t   read timeout value for socket read time out 
	* @return  old time out value if successfull set time out value
	*/
	public int setIOTimeout( int t )
	{
		// Returns the previous value so the caller can restore it.
		int ot = ioTimeout;
		ioTimeout = t;
		return ot;
	}

	/**
	* Set query timeout value for dbms interruppted query execution
	* when a query execution time long.
	* @param  t   timeout value
	* @exception SQLException
	*/
	public void setQueryTimeout( int t ) throws SQLException
	{
		// The field is updated before the server call, so it holds the new value even if
		// execDirect throws.
		queryTimeout = t;
		execDirect( "alter session set query_timeout=" + queryTimeout );
	}

	///////////////////////////////////////////////////////////////
	// Dump Util
	///////////////////////////////////////////////////////////////
	static String dumpHex( byte[] buf, int from, int to )
	{
		String ret = "";
		int	j = 0;

		// Covers the range [from, to). Each byte gives two hex digits, with a space after every 4
		// bytes and a newline after every 64. Bytes 01..05 give "01020304 05".
		for ( int i=from ; i < to ; i ++ ) {
			if ( ( j & 3 ) == 0 && j != 0 ) {
				if ( ( j & 0x3f ) == 0 ) {
					ret += '\n';
				} else {
					ret += ' ';
				}
			}
			// The & 0xf masks away sign extension, so byte -1 gives "FF".
			ret += hex[ ( buf[ i ] >> 4 ) & 0xf ];
			ret += hex[ buf[ i ] & 0xf ];
			j ++;
		}
		return ret;
	}



	///////////////////////////////////////////////////////////////
	// Conversion Util
	///////////////////////////////////////////////////////////////
	static String intToString ( int v )
	{
		byte[] buf = new byte[4];
		// Big-endian byte order, decoded with the platform default charset. Under an
		// ASCII-compatible default, 0x41424344 gives "ABCD".
		buf [ 0 ] = (byte)(v >>> 24);
		buf [ 1 ] = (byte)(v >>> 16);
		buf [ 2 ] = (byte)(v >>>  8);
		buf [ 3 ] = (byte)(v >>>  0);
		return new String( buf );
	}

	static String protocolToString( int v )
	{
		return intToString( v );
	}

	static char swap( char x ) { return (char)( x << 8 | ( ( x >> 8 ) & 0xff ) ); }

	/**
	 * Reverses all four bytes: 0x11223344 becomes 0x44332211. The mask stops the low half from
	 * sign-extending into the high half.
	 */
	static int swap( int x ) { return  (swap( (short)(x >> 16) )& 0x0000ffff) | ( swap((short)x) << 16); }

	/**
	 * Applies the same reversal to 8 bytes, using the 32-bit swap on each half.
	 */
	static long swap( long x ) { return (swap( (int)(x >> 32))& 0x000000ffffffffL) | ( (long)swap((int)x) << 32); }

	/**
	 * 0x1234 becomes 0x3412.
	 */
	static short swap( short x ) { return (short)( x << 8 | ( ( x >> 8 ) & 0xff ) ); }

	/**
	*  Convert from UBigEndian charactor coding String
	*  to Java String.
	*/
	String bytesToString( byte[] bytes )
		throws SQLException
	{
		try {
			// 30000 (the field default) maps to KSC5601, 60000 to MS949, 20000 to UTF-8, 20866
			// to KOI8-R and 1251 to windows-1251. Any other code uses the platform default.
			switch( charSetCode ) {
				case 30000 :
					return new String( bytes , "KSC5601" );
				case 60000 :
					return new String( bytes , "MS949" );
				case 20000 :
					return new String( bytes , "UTF-8" );
				case 20866 :
				case 1251 :
					return new String( bytes , TelvirelInputStream.charsetName( charSetCode ) );
				default :
					return new String( bytes );
			}
		} catch( UnsupportedEncodingException e ) {
			throw new SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Java VM enveronment unsupported requared encoding" );
		}
	}

	/**
	*  Convert Java String to UBigEndian charactor coding String
	*/
	byte[] stringToBytes( String str )
		throws SQLException
	{
		try {
			// Must use the same code-to-charset mapping as bytesToString, or strings will not
			// round-trip.
			switch( charSetCode ) {
				case 30000 :
					return str.getBytes( "KSC5601" );
				case 60000 :
					return str.getBytes( "MS949" );
				case 20000 :
					return str.getBytes( "UTF-8" );
				case 20866 :
				case 1251 :
					return str.getBytes( TelvirelInputStream.charsetName( charSetCode ) );
				default :
					return str.getBytes();
			}
		} catch( UnsupportedEncodingException e ) {
			throw new SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Java VM enveronment unsupported requared encoding" );
		}
	}

    /**
     * Language code 60000 is sent to the server as 30000, 20866 and 1251 as 20000; every other
     * code passes unchanged.
     */
    int toServerLang(int charSetCode)
    { // for "MS949"
        if(charSetCode == 60000)
        {
            return 30000;
        }
        if(charSetCode == 20866 || charSetCode == 1251)
        {
            return 20000;
        }
        return charSetCode;
    }

}
