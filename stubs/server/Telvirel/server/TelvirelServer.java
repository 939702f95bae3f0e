/*
 * Stand-in for the Telvirel server, written for the driver's tests: it speaks the driver's TCP
 * protocol (as Telvirel.jdbc.driver.cmProtocolTCP writes and reads it) and hands the SQL to an
 * in-memory H2 database. Its own work, beyond the session statements the driver sends, is told by
 * these rules:
 *
 * Callable statements. prepareCall("{call p(?, ?)}") prepares "execute p(?, ?)". A PREP whose SQL
 * starts with "execute " (any case) is prepared in H2 as "CALL " + the rest; its reply is pCLI and
 * rEID(OK), never pCLS. At EXEC every parameter is bound as it comes (an OUT-only one, mode 4, as
 * NULL) and H2 runs the CALL. The columns of the first row of its result, in order, are the values
 * of the OUT and IN/OUT parameters (mode 4 or 2), in parameter order; one without a column (no
 * result, no row, too few columns) is NULL. Reply: an eOP BINY item (when there are OUT
 * parameters): [count:short], then per OUT parameter, aligned to 2, [index:short (0-based)]
 * [length:short (bytes of the value)][type:short (its registered type, from ePC)], then aligned to
 * 8 the value as cmProtocolTCP.bindOutParam reads it: 0 8 zero bytes; 1/12 [n:int4][bytes];
 * 7 float bits int4; 2/3/6 the number form, set to the parameter's scale (HALF_UP) when that is
 * > 0; 8 double bits, 5 short, 4 int, -5 long, all in the server's byte order (NULL: NaN or
 * MIN_VALUE); 9 the timestamp form; 30/20002 [n:int4][bytes]; 20001 [indicator:int4][bytes];
 * 10003 the geometry form. Then eRWS(0) and rEID(OK). An H2 error: rEID(rERR) + rMSG.
 *
 * Geometry (driver type 10003), kept in H2 GEOMETRY columns. A GEOMETRY column has type 10003;
 * its value (readSQL_GEOMETRY) is, aligned to 8, a 48-byte header [type:1 (0 NULL, 1 point, 2 line
 * string, 3 polygon)][pad 3][size:intE][minX, minY, maxX, maxY: doubles' bits, longE][pad 8], then
 * the shape as Point, LineString and Polygon read it: a point x y; a line string [n:intE][pad 4]
 * and n times x y; a polygon [rings:intE][pad 4] and each ring as a line string (coordinates are
 * doubles' bits in the server's byte order). It is made from H2's WKT text: POINT, LINESTRING and
 * POLYGON only, anything else is an error reply. A parameter of type 10003 (writeSQL_GEOMETRY)
 * follows its index with no alignment: [length:short], 0 for NULL (6 zero bytes follow), else that
 * many bytes: [type:1][pad 3][size:intE][4 bounds, longE] and the shape; it is bound as its WKT
 * text (H2 turns it into a GEOMETRY), or as NULL. OUT parameters of type 10003 use the column form.
 *
 * Explain plan. A query that opens a result (EDIR with id > 0, EXEC of a prepared query) gets, after
 * its column metadata and before its rows, an fXPI STRG item: H2's plan of it ("EXPLAIN " + the SQL
 * on the same H2 connection, with the same parameter values). If EXPLAIN fails there is no item.
 *
 * Check. EDIR "CHECK TABLE <name>" (any case) is answered by rEID(rERR, -1) + rMSG(text), without
 * rCM_, for any id. The text is counted on H2: a first line "<NAME>: <n> rows", then per column a
 * line "<COLUMN>: <k> nulls". With id > 0 the driver makes it a result set of one row a line; with
 * id 0 it raises it as an error with that message.
 *
 * Print. "PRINT <text>" (any case; a quoted '...' literal is unquoted), run by EDIR with id > 0 or
 * prepared and run by EXEC: the reply is first a packet (with the request's packId) holding an sPRT
 * STRG item, the text; the server then reads the driver's acknowledgement (a packet whose header
 * protocol is sPRT) and sends dRWS(0) + rEID(OK) in a packet with the acknowledgement's packId.
 * EDIR with id 0 gets dRWS(0) + rEID(OK) and no print.
 *
 * A wrong login is answered by rEID(rERR, 1017) + rMSG(": invalid username/password; logon
 * denied"); the driver puts " " + user before it.
 */
package Telvirel.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listener: serves each driver connection in its own thread (a Session).
 * Usage: TelvirelServer [--port N] [--user U] [--password P] [--big-endian] [--encoding NAME]
 * [--version X.Y.Z]
 */
public final class TelvirelServer
{
	// requests (4-char ASCII tags read as big-endian ints)
	static final int SERV = 1397051990;
	static final int CONN = 1129270862;
	static final int EDIR = 1162103122;
	static final int PREP = 1347568976;
	static final int EXEC = 1163412803;
	static final int FTCH = 1179927368;
	static final int FREE = 1179796805;
	static final int ACNN = 1094929998;
	static final int DICN = 1145652046;
	// login items
	static final int cVER = 1666598226;
	static final int cDBN = 1665417806;
	static final int cUSR = 1666536274;
	static final int cPWD = 1666209604;
	static final int cEDD = 1665483844;
	static final int cSNL = 1666403916;
	static final int cBUF = 1665291590;
	static final int cCMT = 1665355092;
	// statement items
	static final int dSMT = 1683180884;
	static final int dSID = 1683179844;
	static final int dRWS = 1683117907;
	static final int dCLS = 1682132051;
	static final int pSMT = 1884507476;
	static final int pSID = 1884506436;
	static final int pCLI = 1883458633;
	static final int pCLS = 1883458643;
	static final int eSID = 1699957060;
	static final int eRWS = 1699895123;
	static final int ePC = 1699758848;
	static final int ePD = 1699759104;
	static final int eOP = 1699696640;
	static final int fXPI = 1717063753;
	static final int sPRT = 1934643796;
	static final int fSID = 1716734276;
	static final int fRWS = 1716672339;
	static final int kCID = 1799571780;
	static final int kDID = 1799637316;
	// results
	static final int rEID = 1917143364;
	static final int rMSG = 1917670215;
	static final int rCM_ = 1917013343;
	static final int rOK_ = 1917799263;
	static final int rCNT = 1917013588;
	static final int rLST = 1917604692;
	static final int rPLN = 1917865038;
	static final int rERR = 1917142354;

	/** the buffer size announced at login (cBUF) */
	static final int BUFFER_SIZE = 65536;

	private final ServerSocket listener;
	private final String user;
	private final String password;
	private final boolean bigEndian;
	private final String encoding;
	private final int[] version;
	private final List<Session> sessions = new ArrayList<Session>();
	private final Thread acceptor;

	private TelvirelServer(int port, String user, String password, boolean bigEndian, String encoding, int[] version) throws IOException
	{
		this.listener = new ServerSocket( port, 50, InetAddress.getLoopbackAddress() );
		this.user = user;
		this.password = password;
		this.bigEndian = bigEndian;
		this.encoding = encoding;
		this.version = version;
		this.acceptor = new Thread( this::acceptLoop, "Telvirel server stand-in " + getPort() );
		this.acceptor.setDaemon( true );
		this.acceptor.start();
	}

	/** starts a server on 127.0.0.1 (port 0: any free port) with encoding US7ASCII, version 4.1.2 */
	public static TelvirelServer start(int port, String user, String password, boolean bigEndian) throws IOException
	{
		return start( port, user, password, bigEndian, "US7ASCII" );
	}

	/** the same with another encoding */
	public static TelvirelServer start(int port, String user, String password, boolean bigEndian, String encoding) throws IOException
	{
		return new TelvirelServer( port, user, password, bigEndian, encoding, new int[] { 4, 1, 2 } );
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/** closes the listener and the sockets of all live sessions */
	public void stop()
	{
		try
		{
			listener.close();
		}
		catch ( IOException e )
		{
		}
		synchronized ( sessions )
		{
			for ( Session s : sessions )
			{
				s.closeSocket();
			}
		}
	}

	/** the number of cursors (open H2 results) kept by the live sessions, for tests */
	public int openCursors()
	{
		int n = 0;
		synchronized ( sessions )
		{
			for ( Session s : sessions )
			{
				n += s.cursors.size();
			}
		}
		return n;
	}

	private void acceptLoop()
	{
		while ( ! listener.isClosed() )
		{
			try
			{
				Socket socket = listener.accept();
				Session s = new Session( socket );
				synchronized ( sessions )
				{
					sessions.add( s );
				}
				Thread t = new Thread( s, "Telvirel session " + socket.getPort() );
				t.setDaemon( true );
				t.start();
			}
			catch ( IOException e )
			{
				// the listener was closed
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = 20300;
		String user = "SYS";
		String password = "MANAGER";
		boolean bigEndian = false;
		String encoding = "US7ASCII";
		int[] version = { 4, 1, 2 };
		for ( int i = 0; i < args.length; i++ )
		{
			switch ( args[ i ] )
			{
			case "--port":
				port = Integer.parseInt( args[ ++i ] );
				break;
			case "--user":
				user = args[ ++i ];
				break;
			case "--password":
				password = args[ ++i ];
				break;
			case "--big-endian":
				bigEndian = true;
				break;
			case "--encoding":
				encoding = args[ ++i ];
				break;
			case "--version":
				String[] v = args[ ++i ].split( "\\." );
				version = new int[] { Integer.parseInt( v[ 0 ] ), Integer.parseInt( v[ 1 ] ), Integer.parseInt( v[ 2 ] ) };
				break;
			default:
				System.err.println( "usage: TelvirelServer [--port N] [--user U] [--password P] [--big-endian] [--encoding NAME] [--version X.Y.Z]" );
				System.exit( 2 );
			}
		}
		TelvirelServer server = new TelvirelServer( port, user, password, bigEndian, encoding, version );
		System.out.println( "Telvirel server stand-in listening on port " + server.getPort() );
		server.acceptor.join();
	}

	/** the Java charset of the strings the driver sends and reads after login, by server encoding */
	static String charsetOf(String encoding)
	{
		switch ( encoding )
		{
		case "KSC5601":
		case "KO16KSC5601":
			return "EUC-KR";
		case "MS949":
			return "MS949";
		case "KOI8-R":
			return "KOI8-R";
		case "CP1251":
			return "windows-1251";
		default:
			return "UTF-8";
		}
	}

	/** one column of a result: the driver's type code and the H2 metadata it came from */
	static final class Column
	{
		String name;
		int sqlType;
		int type;
		int precision;
		int scale;
		int nullable;
	}

	/** an open H2 result kept under a statement id until it is exhausted or freed */
	static final class Cursor
	{
		ResultSet rs;
		/** the statement to close with the cursor; null for a prepared statement's cursor */
		Statement owner;
		Column[] columns;
		/** rs stands on a row not sent yet */
		boolean ahead;
	}

	/**
	 * a prepared statement, the parameter metadata from the last ePC sent for it and the values of
	 * the last parameter row
	 */
	static final class Prepared
	{
		/** null for a PRINT */
		PreparedStatement ps;
		String sql;
		/** null unless the statement is a query */
		Column[] columns;
		/** an "execute ..." statement, run as a CALL */
		boolean call;
		/** the text of a PRINT statement, else null */
		String print;
		int[] paramTypes = new int[ 0 ];
		int[] paramLangs = new int[ 0 ];
		int[] paramScales = new int[ 0 ];
		int[] paramModes = new int[ 0 ];
		/** the last row's values (null for NULL) and the SQL type of their NULL */
		Object[] values = new Object[ 0 ];
		int[] nullTypes = new int[ 0 ];
	}

	/** one driver connection, with its own H2 connection */
	final class Session implements Runnable
	{
		private final Socket socket;
		private InputStream is;
		private OutputStream os;
		private final TelvirelPacket in = new TelvirelPacket( bigEndian );
		private final TelvirelPacket out = new TelvirelPacket( bigEndian );
		private final String charset = charsetOf( encoding );
		private Connection db;
		private int queryTimeout = 0;
		private final Map<Integer, Prepared> prepared = new HashMap<Integer, Prepared>();
		private final Map<Integer, Cursor> cursors = new ConcurrentHashMap<Integer, Cursor>();
		private final Map<String, Savepoint> savepoints = new HashMap<String, Savepoint>();

		Session(Socket socket)
		{
			this.socket = socket;
		}

		void closeSocket()
		{
			try
			{
				socket.close();
			}
			catch ( IOException e )
			{
			}
		}

		public void run()
		{
			try
			{
				is = new BufferedInputStream( socket.getInputStream(), 65536 );
				os = socket.getOutputStream();
				byte[] greeting = new byte[ 8 ];
				if ( ! TelvirelPacket.readFully( is, greeting, 0, 8 ) || ! "IDC_INET".equals( new String( greeting, StandardCharsets.US_ASCII ) ) )
				{
					return;
				}
				os.write( "IDC_READY".getBytes( StandardCharsets.US_ASCII ) );
				os.flush();
				while ( in.read( is ) )
				{
					int request = in.protocol;
					if ( request == DICN )
					{
						break;
					}
					out.start( request, in.packId() );
					boolean close = handle( request );
					out.send( os );
					if ( close )
					{
						break;
					}
				}
			}
			catch ( IOException e )
			{
				// the driver went away, or stop() closed the socket
			}
			finally
			{
				end();
			}
		}

		private void end()
		{
			closeSocket();
			for ( Integer id : new ArrayList<Integer>( prepared.keySet() ) )
			{
				drop( id );
			}
			for ( Integer id : new ArrayList<Integer>( cursors.keySet() ) )
			{
				closeCursor( id );
			}
			if ( db != null )
			{
				try
				{
					db.close();
				}
				catch ( SQLException e )
				{
				}
			}
			synchronized ( sessions )
			{
				sessions.remove( this );
			}
		}

		/** writes the reply to one request; true when the session must end after it */
		private boolean handle(int request) throws IOException
		{
			try
			{
				switch ( request )
				{
				case SERV:
					rc( rOK_, 0 );
					return false;
				case CONN:
					return login();
				case EDIR:
					execDirect();
					return false;
				case PREP:
					prepare();
					return false;
				case EXEC:
					execute();
					return false;
				case FTCH:
					fetch();
					return false;
				case FREE:
					free();
					return false;
				case ACNN:
					return false;
				default:
					error( 0, "unknown request " + request, false );
					return false;
				}
			}
			catch ( RuntimeException e )
			{
				out.pos = 16;
				error( 0, "server stand-in failure: " + e, false );
				return false;
			}
		}

		// ------------------------------------------------------------ replies

		private void rc(int rc, int errNo)
		{
			out.item( rEID, TelvirelPacket.ULNG );
			out.writeInt( rc );
			out.writeInt( errNo );
		}

		/** rEID(rERR, errNo) + rMSG, and rCM_(errNo) for a statement run with id 0 */
		private void error(int errNo, String msg, boolean withErrorNumber)
		{
			rc( rERR, errNo );
			out.strg( rMSG, ( msg == null ? "" : msg ).getBytes( StandardCharsets.UTF_8 ) );
			if ( withErrorNumber )
			{
				out.sint( rCM_, errNo );
			}
		}

		private void error(SQLException e, boolean withErrorNumber)
		{
			error( e.getErrorCode(), e.getMessage(), withErrorNumber );
		}

		// ------------------------------------------------------------ requests

		private boolean login() throws IOException
		{
			// the driver writes these strings before it knows the server's encoding: in KSC5601
			String dbName = "mydb";
			String u = "";
			String p = "";
			while ( in.next() )
			{
				switch ( in.protocol )
				{
				case cDBN:
					dbName = in.readString( "EUC-KR" );
					break;
				case cUSR:
					u = in.readString( "EUC-KR" );
					break;
				case cPWD:
					p = in.readString( "EUC-KR" );
					break;
				default:
					break;
				}
			}
			if ( ! u.equalsIgnoreCase( user ) || ! p.equalsIgnoreCase( password ) )
			{
				error( 1017, ": invalid username/password; logon denied", false );
				return true;
			}
			try
			{
				db = DriverManager.getConnection( "jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1", "sa", "" );
			}
			catch ( SQLException e )
			{
				error( e, false );
				return true;
			}
			out.ulng( cEDD, bigEndian ? 1 : 0 );
			out.strg( cSNL, encoding.getBytes( StandardCharsets.UTF_8 ) );
			out.ulng( cBUF, BUFFER_SIZE );
			out.ulng( cCMT, 1 );
			out.item( cVER, TelvirelPacket.ULNG );
			out.writeShort( version[ 0 ] );
			out.writeShort( version[ 1 ] );
			out.writeInt( version[ 2 ] );
			rc( rOK_, 0 );
			return false;
		}

		/**
		 * EDIR: id 0 runs a statement that must not return rows; id > 0 may open a cursor (with
		 * its plan). PRINT and CHECK TABLE are answered as the rules at the top tell.
		 */
		private void execDirect() throws IOException
		{
			String sql = "";
			int id = 0;
			int fetchSize = 4096;
			while ( in.next() )
			{
				switch ( in.protocol )
				{
				case dSMT:
					sql = in.readString( charset );
					break;
				case dSID:
					id = (int)in.readLong();
					break;
				case fRWS:
					fetchSize = (int)in.readLong();
					break;
				default:
					break;
				}
			}
			closeCursor( id );
			String text = printText( sql );
			if ( text != null )
			{
				if ( id > 0 )
				{
					print( EDIR, text );
					return;
				}
				out.ulng( dRWS, 0 );
				rc( rOK_, 0 );
				return;
			}
			Statement st = null;
			try
			{
				String table = checkedTable( sql );
				if ( table != null )
				{
					error( -1, check( table ), false );
					return;
				}
				if ( sessionStatement( sql ) )
				{
					out.ulng( dRWS, 0 );
					rc( rOK_, 0 );
					return;
				}
				st = db.createStatement();
				st.setQueryTimeout( queryTimeout );
				if ( ! st.execute( sql ) )
				{
					out.ulng( dRWS, st.getUpdateCount() );
					st.close();
					rc( rOK_, 0 );
					return;
				}
				ResultSet rs = st.getResultSet();
				Column[] columns = columns( rs.getMetaData() );
				if ( id == 0 )
				{
					// the driver refuses the rows itself ("isn't update statement")
					st.close();
					out.ulng( dCLS, columns.length );
					rc( rOK_, 0 );
					return;
				}
				writeColumns( dCLS, columns );
				explain( sql, null );
				Cursor c = new Cursor();
				c.rs = rs;
				c.owner = st;
				c.columns = columns;
				cursors.put( id, c );
				writeRows( id, c, fetchSize, rCNT );
			}
			catch ( SQLException e )
			{
				closeCursor( id );
				close( st );
				out.pos = 16;
				error( e, id == 0 );
			}
		}

		/**
		 * PREP: prepares the statement under id, replacing any statement already there; an
		 * "execute ..." as a CALL (no pCLS), a PRINT only kept (no parameters)
		 */
		private void prepare() throws IOException
		{
			String sql = "";
			int id = 0;
			while ( in.next() )
			{
				switch ( in.protocol )
				{
				case pSMT:
					sql = in.readString( charset );
					break;
				case pSID:
					id = (int)in.readLong();
					break;
				default:
					break;
				}
			}
			drop( id );
			Prepared p = new Prepared();
			p.sql = sql;
			p.print = printText( sql );
			if ( p.print != null )
			{
				out.ulng( pCLI, 0 );
				prepared.put( id, p );
				rc( rOK_, 0 );
				return;
			}
			PreparedStatement ps = null;
			try
			{
				String t = sql.trim();
				p.call = t.regionMatches( true, 0, "execute ", 0, 8 );
				ps = db.prepareStatement( p.call ? "CALL " + t.substring( 8 ) : sql );
				p.ps = ps;
				int paramCount = ps.getParameterMetaData().getParameterCount();
				ResultSetMetaData md = p.call ? null : ps.getMetaData();
				out.ulng( pCLI, paramCount );
				if ( md != null )
				{
					p.columns = columns( md );
					writeColumns( pCLS, p.columns );
				}
				prepared.put( id, p );
				rc( rOK_, 0 );
			}
			catch ( SQLException e )
			{
				close( ps );
				out.pos = 16;
				error( e, false );
			}
		}

		/**
		 * EXEC: binds each parameter row (ePD) by the last parameter metadata (ePC) and runs it. A
		 * non-query gets one update count per row (a call its OUT values first); a query opens a
		 * cursor under the statement id; a PRINT prints.
		 */
		private void execute() throws IOException
		{
			int id = 0;
			int fetchSize = 4096;
			int rows = 0;
			Prepared p = null;
			try
			{
				while ( in.next() )
				{
					switch ( in.protocol )
					{
					case eSID:
						id = (int)in.readLong();
						p = prepared.get( id );
						if ( p == null )
						{
							throw new SQLException( "statement " + id + " is not prepared", "HY010", 0 );
						}
						break;
					case fRWS:
						fetchSize = (int)in.readLong();
						break;
					case ePC:
						in.readLong();
						readParameterMetaData( p );
						break;
					case ePD:
						in.readLong();
						bind( p );
						rows++;
						if ( p.columns == null && p.print == null )
						{
							run( p );
						}
						break;
					default:
						break;
					}
				}
				if ( p == null )
				{
					throw new SQLException( "no statement id in the request", "HY010", 0 );
				}
				if ( p.print != null )
				{
					print( EXEC, p.print );
					return;
				}
				if ( rows == 0 )
				{
					// no parameter row: run without the values of an earlier execution, so that a
					// statement with parameters fails in H2 (parameter not set) instead
					p.ps.clearParameters();
					p.values = new Object[ 0 ];
				}
				if ( p.columns != null )
				{
					closeCursor( id );
					p.ps.setQueryTimeout( queryTimeout );
					Cursor c = new Cursor();
					c.rs = p.ps.executeQuery();
					c.columns = p.columns;
					cursors.put( id, c );
					explain( p.sql, p );
					writeRows( id, c, fetchSize, rCNT );
					return;
				}
				if ( rows == 0 )
				{
					run( p );
				}
				rc( rOK_, 0 );
			}
			catch ( SQLException e )
			{
				if ( p != null && ( p.columns != null || p.call ) )
				{
					// a query's or a call's reply is the error alone; a batch keeps the counts of
					// the rows before it
					closeCursor( id );
					out.pos = 16;
				}
				error( e, false );
			}
		}

		/** runs a non-query: its update count, or for a call its OUT values and a count of 0 */
		private void run(Prepared p) throws SQLException, IOException
		{
			p.ps.setQueryTimeout( queryTimeout );
			if ( ! p.call )
			{
				out.ulng( eRWS, p.ps.executeUpdate() );
				return;
			}
			ResultSet rs = p.ps.execute() ? p.ps.getResultSet() : null;
			try
			{
				writeOutParameters( p, rs != null && rs.next() ? rs : null );
			}
			finally
			{
				close( rs );
			}
			out.ulng( eRWS, 0 );
		}

		/**
		 * eOP, when the statement has OUT or IN/OUT parameters (mode 4 or 2): their count, then
		 * per parameter, aligned to 2, its index, the byte length of its value and its type, and
		 * aligned to 8 its value, taken from the columns of row in order (NULL past the last one or
		 * when row is null)
		 */
		private void writeOutParameters(Prepared p, ResultSet row) throws SQLException, IOException
		{
			int count = 0;
			for ( int mode : p.paramModes )
			{
				count += mode == 2 || mode == 4 ? 1 : 0;
			}
			if ( count == 0 )
			{
				return;
			}
			int columns = row == null ? 0 : row.getMetaData().getColumnCount();
			out.beginBiny( eOP );
			out.writeShort( count );
			for ( int k = 0, column = 0; k < p.paramModes.length; k++ )
			{
				if ( p.paramModes[ k ] != 2 && p.paramModes[ k ] != 4 )
				{
					continue;
				}
				column++;
				out.writeAlign( 2 );
				out.writeShort( k );
				int lengthAt = out.pos;
				out.writeShort( 0 );
				out.writeShort( p.paramTypes[ k ] );
				out.writeAlign( 8 );
				out.putShort( lengthAt, writeOutValue( column <= columns ? row : null, column, p.paramTypes[ k ], p.paramScales[ k ] ) );
			}
			out.endBiny();
		}

		/** one OUT value of the type from column i of rs (NULL when rs is null); its byte length */
		private int writeOutValue(ResultSet rs, int i, int type, int scale) throws SQLException, IOException
		{
			boolean none = rs == null;
			int start = out.pos;
			byte[] b;
			switch ( type )
			{
			case 0:
				out.writeLong( 0 );
				return 8;
			case 5:
				short s = none ? 0 : rs.getShort( i );
				out.writeShortE( none || rs.wasNull() ? Short.MIN_VALUE : s );
				return 2;
			case 4:
				int v = none ? 0 : rs.getInt( i );
				out.writeIntE( none || rs.wasNull() ? Integer.MIN_VALUE : v );
				return 4;
			case -5:
				long l = none ? 0 : rs.getLong( i );
				out.writeLongE( none || rs.wasNull() ? Long.MIN_VALUE : l );
				return 8;
			case 7:
				float f = none ? 0 : rs.getFloat( i );
				out.writeInt( Float.floatToIntBits( none || rs.wasNull() ? Float.NaN : f ) );
				return 4;
			case 8:
				double d = none ? 0 : rs.getDouble( i );
				out.writeLongE( Double.doubleToLongBits( none || rs.wasNull() ? Double.NaN : d ) );
				return 8;
			case 2:
			case 3:
			case 6:
				BigDecimal n = none ? null : rs.getBigDecimal( i );
				out.sqlNumber( n != null && scale > 0 ? n.setScale( scale, RoundingMode.HALF_UP ) : n );
				return out.pos - start - 4;
			case 9:
				out.sqlTimestamp( none ? null : localDateTime( rs, i, rs.getMetaData().getColumnType( i ) ) );
				return 12;
			case 1:
			case 12:
				String str = none ? null : rs.getString( i );
				b = str == null ? null : str.getBytes( charset );
				out.sqlBytes( b );
				return b == null ? 0 : b.length;
			case 30:
			case 20002:
				b = none ? null : rs.getBytes( i );
				out.sqlBytes( b );
				return b == null ? 0 : b.length;
			case 20001:
				b = none ? null : rs.getBytes( i );
				out.sqlFixedBytes( b, b == null ? 0 : b.length );
				return b == null ? 0 : b.length;
			case 10003:
				out.sqlGeometry( none ? null : rs.getString( i ) );
				return out.pos - start;
			default:
				throw new SQLException( "unknown OUT parameter type " + type, "HY004", 0 );
			}
		}

		/** FTCH: the next rows of the cursor under the id */
		private void fetch() throws IOException
		{
			int id = 0;
			int n = 4096;
			while ( in.next() )
			{
				switch ( in.protocol )
				{
				case fSID:
					id = (int)in.readLong();
					break;
				case fRWS:
					n = (int)in.readLong();
					break;
				default:
					break;
				}
			}
			Cursor c = cursors.get( id );
			if ( c == null )
			{
				error( 0, "no open cursor for statement " + id, false );
				return;
			}
			try
			{
				writeRows( id, c, n, rPLN );
			}
			catch ( SQLException e )
			{
				closeCursor( id );
				out.pos = 16;
				error( e, false );
			}
		}

		/** FREE: kCID closes the cursor of the id, kDID drops the prepared statement too */
		private void free()
		{
			if ( in.next() )
			{
				int how = in.protocol;
				int id = (int)in.readLong();
				if ( how == kDID )
				{
					drop( id );
				}
				else
				{
					closeCursor( id );
				}
			}
			rc( rOK_, 0 );
		}

		// ------------------------------------------------------------ print, check, explain

		/** the text of a "PRINT <text>" statement (a quoted '...' literal unquoted), else null */
		private String printText(String sql)
		{
			String s = sql.trim();
			if ( ! s.regionMatches( true, 0, "print", 0, 5 ) || s.length() < 7 || ! Character.isWhitespace( s.charAt( 5 ) ) )
			{
				return null;
			}
			String text = s.substring( 6 ).trim();
			if ( text.length() >= 2 && text.startsWith( "'" ) && text.endsWith( "'" ) )
			{
				text = text.substring( 1, text.length() - 1 ).replace( "''", "'" );
			}
			return text;
		}

		/**
		 * sends the sPRT item in a packet of its own, reads the driver's acknowledgement and starts
		 * the rest of the reply, dRWS(0) + rEID(OK), in a packet with the acknowledgement's id
		 */
		private void print(int request, String text) throws IOException
		{
			out.strg( sPRT, text.getBytes( StandardCharsets.UTF_8 ) );
			out.send( os );
			if ( ! in.read( is ) || in.protocol != sPRT )
			{
				throw new IOException( "no acknowledgement of the print" );
			}
			out.start( request, in.packId() );
			out.ulng( dRWS, 0 );
			rc( rOK_, 0 );
		}

		/** the table of a "CHECK TABLE <name>" statement, else null */
		private String checkedTable(String sql)
		{
			String[] w = sql.trim().split( "\\s+" );
			return w.length == 3 && w[ 0 ].equalsIgnoreCase( "check" ) && w[ 1 ].equalsIgnoreCase( "table" ) ? w[ 2 ] : null;
		}

		/** "<NAME>: <n> rows", then a line "<COLUMN>: <k> nulls" per column, counted on H2 */
		private String check(String table) throws SQLException
		{
			try ( Statement st = db.createStatement() )
			{
				ResultSetMetaData md = st.executeQuery( "SELECT * FROM " + table + " WHERE 1 = 0" ).getMetaData();
				List<String> names = new ArrayList<String>();
				StringBuilder q = new StringBuilder( "SELECT COUNT(*)" );
				for ( int i = 1; i <= md.getColumnCount(); i++ )
				{
					names.add( md.getColumnName( i ) );
					q.append( ", COUNT(*) - COUNT(\"" ).append( md.getColumnName( i ).replace( "\"", "\"\"" ) ).append( "\")" );
				}
				ResultSet rs = st.executeQuery( q.append( " FROM " ).append( table ).toString() );
				rs.next();
				StringBuilder text = new StringBuilder( table.toUpperCase( Locale.ROOT ) + ": " + rs.getLong( 1 ) + " rows" );
				for ( int i = 0; i < names.size(); i++ )
				{
					text.append( '\n' ).append( names.get( i ) ).append( ": " ).append( rs.getLong( i + 2 ) ).append( " nulls" );
				}
				return text.toString();
			}
		}

		/** fXPI: H2's plan of the query (with the values of p's last row), or nothing */
		private void explain(String sql, Prepared p)
		{
			PreparedStatement ps = null;
			try
			{
				ps = db.prepareStatement( "EXPLAIN " + sql );
				if ( p != null )
				{
					apply( p, ps );
				}
				ResultSet rs = ps.executeQuery();
				if ( rs.next() )
				{
					out.strg( fXPI, rs.getString( 1 ).getBytes( StandardCharsets.UTF_8 ) );
				}
			}
			catch ( SQLException e )
			{
				// no plan
			}
			finally
			{
				close( ps );
			}
		}

		// ------------------------------------------------------------ session statements

		/** runs the statements the driver itself sends; false for any other SQL */
		private boolean sessionStatement(String sql) throws SQLException
		{
			String s = sql.trim().replaceAll( "\\s+", " " );
			String l = s.toLowerCase( Locale.ROOT );
			if ( l.matches( "alter session set autocommit ?= ?(true|false)" ) )
			{
				db.setAutoCommit( l.endsWith( "true" ) );
			}
			else if ( l.matches( "alter session set query_timeout ?= ?\\d+" ) )
			{
				queryTimeout = Integer.parseInt( l.substring( l.lastIndexOf( '=' ) + 1 ).trim() );
			}
			else if ( l.equals( "commit" ) )
			{
				db.commit();
				savepoints.clear();
			}
			else if ( l.equals( "rollback" ) )
			{
				db.rollback();
				savepoints.clear();
			}
			else if ( l.startsWith( "rollback to savepoint " ) )
			{
				String name = s.substring( 22 ).trim().toUpperCase( Locale.ROOT );
				Savepoint sp = savepoints.get( name );
				if ( sp == null )
				{
					throw new SQLException( "Savepoint \"" + name + "\" is invalid", "90063", 90063 );
				}
				db.rollback( sp );
			}
			else if ( l.startsWith( "savepoint " ) )
			{
				String name = s.substring( 10 ).trim().toUpperCase( Locale.ROOT );
				savepoints.put( name, db.setSavepoint( name ) );
			}
			else if ( l.startsWith( "set transaction isolation level " ) )
			{
				switch ( l.substring( 32 ).trim() )
				{
				case "read uncommitted":
					db.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
					break;
				case "read committed":
					db.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED );
					break;
				case "repeatable read":
					db.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ );
					break;
				case "serializable":
					db.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
					break;
				default:
					throw new SQLException( "unknown isolation level: " + sql, "42000", 42000 );
				}
			}
			else if ( l.startsWith( "connect " ) )
			{
				String[] up = s.substring( 8 ).trim().split( "/", 2 );
				if ( up.length < 2 || ! up[ 0 ].equalsIgnoreCase( user ) || ! up[ 1 ].equalsIgnoreCase( password ) )
				{
					throw new SQLException( "invalid username/password; logon denied", "28000", 1017 );
				}
			}
			else
			{
				return false;
			}
			return true;
		}

		// ------------------------------------------------------------ columns and rows

		/** the driver's column types for H2's metadata */
		private Column[] columns(ResultSetMetaData md) throws SQLException
		{
			Column[] columns = new Column[ md.getColumnCount() ];
			for ( int i = 0; i < columns.length; i++ )
			{
				Column c = new Column();
				c.name = md.getColumnLabel( i + 1 );
				c.sqlType = md.getColumnType( i + 1 );
				c.type = driverType( c.sqlType, md.getColumnTypeName( i + 1 ) );
				c.precision = md.getPrecision( i + 1 );
				c.scale = md.getScale( i + 1 );
				c.nullable = md.isNullable( i + 1 );
				columns[ i ] = c;
			}
			return columns;
		}

		private int driverType(int sqlType, String typeName)
		{
			if ( "DECFLOAT".equalsIgnoreCase( typeName ) )
			{
				return 2;
			}
			if ( "UUID".equalsIgnoreCase( typeName ) )
			{
				// H2 calls it BINARY; its text is what a user of the driver expects
				return 12;
			}
			if ( "GEOMETRY".equalsIgnoreCase( typeName ) )
			{
				return 10003;
			}
			switch ( sqlType )
			{
			case Types.TINYINT:
			case Types.SMALLINT:
				return 5;
			case Types.INTEGER:
				return 4;
			case Types.BIGINT:
				return -5;
			case Types.REAL:
				return 7;
			case Types.DOUBLE:
			case Types.FLOAT:
				return 8;
			case Types.NUMERIC:
				return 2;
			case Types.DECIMAL:
				return 3;
			case Types.CHAR:
				return 1;
			case Types.DATE:
			case Types.TIME:
			case Types.TIME_WITH_TIMEZONE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return 9;
			case Types.BINARY:
				return 20001;
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return 30;
			case Types.NULL:
				return 0;
			default:
				// VARCHAR, CLOB, BOOLEAN ("TRUE"/"FALSE") and every other type: as text
				return 12;
			}
		}

		/** the column count item, then per column name, type, lang, flag, precision, scale, nullable */
		private void writeColumns(int protocol, Column[] columns) throws IOException
		{
			int lang = "EUC-KR".equals( charset ) || "MS949".equals( charset ) ? 30000 : 20000;
			out.ulng( protocol, columns.length );
			for ( Column c : columns )
			{
				out.strg( protocol, c.name.getBytes( charset ) );
				out.ulng( protocol, c.type );
				out.ulng( protocol, lang );
				out.ulng( protocol, 0 );
				out.ulng( protocol, c.precision );
				out.ulng( protocol, c.scale );
				out.ulng( protocol, c.nullable );
			}
		}

		/**
		 * fRWS(k) and up to max rows, then rLST (the cursor is exhausted and closed) or more (rows
		 * remain: rCNT after an execution, rPLN after a fetch).
		 */
		private void writeRows(int id, Cursor c, int max, int more) throws SQLException, IOException
		{
			out.ulng( fRWS, 0 );
			int countAt = out.pos - 8;
			int n = 0;
			while ( n < max && ( c.ahead || c.rs.next() ) )
			{
				c.ahead = false;
				out.beginBiny( fRWS );
				for ( int i = 0; i < c.columns.length; i++ )
				{
					writeValue( c.rs, i + 1, c.columns[ i ] );
				}
				out.endBiny();
				n++;
			}
			out.putLong( countAt, n );
			boolean exhausted = n < max || ! ( c.ahead = c.rs.next() );
			if ( exhausted )
			{
				closeCursor( id );
				rc( rLST, 0 );
			}
			else
			{
				rc( more, 0 );
			}
		}

		private void writeValue(ResultSet rs, int i, Column c) throws SQLException, IOException
		{
			switch ( c.type )
			{
			case 0:
				out.sqlLong( 0 );
				break;
			case 5:
				short s = rs.getShort( i );
				out.sqlShort( rs.wasNull() ? Short.MIN_VALUE : s );
				break;
			case 4:
				int v = rs.getInt( i );
				out.sqlInt( rs.wasNull() ? Integer.MIN_VALUE : v );
				break;
			case -5:
				long l = rs.getLong( i );
				out.sqlLong( rs.wasNull() ? Long.MIN_VALUE : l );
				break;
			case 7:
				float f = rs.getFloat( i );
				out.sqlInt( Float.floatToIntBits( rs.wasNull() ? Float.NaN : f ) );
				break;
			case 8:
				double d = rs.getDouble( i );
				out.sqlLong( Double.doubleToLongBits( rs.wasNull() ? Double.NaN : d ) );
				break;
			case 2:
			case 3:
				out.sqlNumber( rs.getBigDecimal( i ) );
				break;
			case 9:
				out.sqlTimestamp( localDateTime( rs, i, c.sqlType ) );
				break;
			case 20001:
				out.sqlFixedBytes( rs.getBytes( i ), c.precision );
				break;
			case 30:
				out.sqlBytes( rs.getBytes( i ) );
				break;
			case 10003:
				out.sqlGeometry( rs.getString( i ) );
				break;
			default:
				String str = rs.getString( i );
				out.sqlBytes( str == null ? null : str.getBytes( charset ) );
				break;
			}
		}

		/** a date, time or timestamp as local fields: a DATE at midnight, a TIME on 1970-01-01 */
		private LocalDateTime localDateTime(ResultSet rs, int i, int sqlType) throws SQLException
		{
			switch ( sqlType )
			{
			case Types.DATE:
				LocalDate d = rs.getObject( i, LocalDate.class );
				return d == null ? null : d.atStartOfDay();
			case Types.TIME:
				LocalTime t = rs.getObject( i, LocalTime.class );
				return t == null ? null : t.atDate( LocalDate.of( 1970, 1, 1 ) );
			case Types.TIME_WITH_TIMEZONE:
				OffsetTime ot = rs.getObject( i, OffsetTime.class );
				return ot == null ? null : ot.toLocalTime().atDate( LocalDate.of( 1970, 1, 1 ) );
			case Types.TIMESTAMP_WITH_TIMEZONE:
				OffsetDateTime odt = rs.getObject( i, OffsetDateTime.class );
				return odt == null ? null : odt.toLocalDateTime();
			default:
				return rs.getObject( i, LocalDateTime.class );
			}
		}

		// ------------------------------------------------------------ parameters

		/** ePC: a count, then per parameter position, type, lang, args, precision, scale, mode */
		private void readParameterMetaData(Prepared p)
		{
			int n = in.readShort();
			p.paramTypes = new int[ n ];
			p.paramLangs = new int[ n ];
			p.paramScales = new int[ n ];
			p.paramModes = new int[ n ];
			for ( int i = 0; i < n; i++ )
			{
				int position = in.readShort();
				p.paramTypes[ position ] = in.readShort();
				p.paramLangs[ position ] = in.readShort();
				in.readShort(); // argument count
				in.readShort(); // precision
				p.paramScales[ position ] = in.readShort();
				p.paramModes[ position ] = in.readShort();
			}
		}

		/**
		 * ePD: a count, then per parameter its index (a raw short) and its value; the values are
		 * kept in p (an OUT-only parameter's as NULL) and bound to p's statement
		 */
		private void bind(Prepared p) throws SQLException, IOException
		{
			int n = in.readShort();
			p.values = new Object[ p.paramTypes.length ];
			p.nullTypes = new int[ p.paramTypes.length ];
			Arrays.fill( p.nullTypes, Integer.MIN_VALUE ); // not in the row: left as it was
			for ( int k = 0; k < n; k++ )
			{
				int index = in.readShort();
				if ( index < 0 || index >= p.paramTypes.length )
				{
					throw new SQLException( "parameter " + ( index + 1 ) + " has no metadata", "07009", 0 );
				}
				Object v;
				int nullType;
				switch ( p.paramTypes[ index ] )
				{
				case 0:
				case 2:
				case 3:
					// the driver sends no value for these: 8 zero bytes
					in.readAlign( 8 );
					in.readLong();
					v = null;
					nullType = Types.NULL;
					break;
				case -5:
					in.readAlign( 8 );
					long l = in.readLong();
					v = l == Long.MIN_VALUE ? null : (Object)l;
					nullType = Types.BIGINT;
					break;
				case 4:
					in.readAlign( 8 );
					int i = in.readInt();
					v = i == Integer.MIN_VALUE ? null : (Object)i;
					nullType = Types.INTEGER;
					break;
				case 5:
					in.readAlign( 8 );
					short s = in.readShort();
					v = s == Short.MIN_VALUE ? null : (Object)s;
					nullType = Types.SMALLINT;
					break;
				case 6:
				case 7:
					in.readAlign( 8 );
					float f = Float.intBitsToFloat( in.readInt() );
					v = Float.isNaN( f ) ? null : (Object)f;
					nullType = Types.REAL;
					break;
				case 8:
					in.readAlign( 8 );
					double d = Double.longBitsToDouble( in.readLong() );
					v = Double.isNaN( d ) ? null : (Object)d;
					nullType = Types.DOUBLE;
					break;
				case 30:
				case 20001:
				case 20002:
					v = in.readSqlBytes();
					nullType = Types.VARBINARY;
					break;
				case 1:
				case 12:
					byte[] t = in.readSqlBytes();
					// ColumnData sends an empty string as one zero byte
					v = t == null ? null : t.length == 1 && t[ 0 ] == 0 ? "" : new String( t, p.paramLangs[ index ] == 30000 ? "EUC-KR" : charset );
					nullType = Types.VARCHAR;
					break;
				case 9:
					LocalDateTime ts = in.readSqlTimestamp();
					v = ts == null ? null : Timestamp.valueOf( ts );
					nullType = Types.TIMESTAMP;
					break;
				case 10003:
					// bound as WKT text, which H2 turns into a GEOMETRY
					v = in.readGeometry();
					nullType = Types.VARCHAR;
					break;
				default:
					throw new SQLException( "unknown parameter type " + p.paramTypes[ index ], "HY004", 0 );
				}
				p.values[ index ] = p.paramModes[ index ] == 4 ? null : v;
				p.nullTypes[ index ] = nullType;
			}
			apply( p, p.ps );
		}

		/** sets the values of p's last parameter row on ps */
		private void apply(Prepared p, PreparedStatement ps) throws SQLException
		{
			for ( int i = 0; i < p.values.length; i++ )
			{
				if ( p.values[ i ] != null )
				{
					ps.setObject( i + 1, p.values[ i ] );
				}
				else if ( p.nullTypes[ i ] != Integer.MIN_VALUE )
				{
					ps.setNull( i + 1, p.nullTypes[ i ] );
				}
			}
		}

		// ------------------------------------------------------------ statements and cursors

		private void closeCursor(int id)
		{
			Cursor c = cursors.remove( id );
			if ( c != null )
			{
				close( c.rs );
				close( c.owner );
			}
		}

		private void drop(int id)
		{
			closeCursor( id );
			Prepared p = prepared.remove( id );
			if ( p != null )
			{
				close( p.ps );
			}
		}

		private void close(AutoCloseable c)
		{
			try
			{
				if ( c != null )
				{
					c.close();
				}
			}
			catch ( Exception e )
			{
			}
		}
	}
}
