/*
 * Runs the driver's JDBC features against one TelvirelServer, shared by every test, started on a
 * free port before the class and stopped after it. The Parameterized runner runs each test twice,
 * once with host localhost and once with IPC. Because url() appends the host to the database name,
 * the two runs use separate databases and their tables never collide. Tests connect through
 * DriverManager with connect(), or with their own Properties when they need settings. The helpers
 * parts and count supply split input streams and row counts.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import javax.sql.rowset.serial.SerialBlob;

import Telvirel.server.TelvirelServer;

/**
 * The jobs of the driver through DriverManager against the server stand-in, once over TCP and
 * once over IPC (host IPC: the native library stand-in), each in a database of its own.
 */
@RunWith(Parameterized.class)
public class JobsTest
{
	/**
	 * Shared by every test and both host values; set in start and stopped in stop.
	 */
	static TelvirelServer server;

	/**
	 * name = {0} labels each run with its host, so a failure shows which transport it came from.
	 */
	@Parameterized.Parameters(name = "{0}")
	public static Object[] hosts() { return new Object[] { "localhost", "IPC" }; }

	/**
	 * Filled in by the runner with one value from hosts before each test.
	 */
	@Parameterized.Parameter
	public String host;

	@BeforeClass
	public static void start() throws Exception { server = TelvirelServer.start( 0, "SYS", "MANAGER", false ); }

	@AfterClass
	public static void stop() { server.stop(); }

	/**
	 * The host is both the connection host and part of the database name: jobslocalhost and
	 * jobsIPC on the same port.
	 */
	String url() { return "jdbc:Telvirel://" + host + ":" + server.getPort() + "/jobs" + host; }

	Connection connect() throws SQLException { return DriverManager.getConnection( url(), "sys", "manager" ); }

	/** a stream that hands out a, then b: its available() and a single read cover a alone */
	static InputStream parts(byte[] a, byte[] b)
	{
		// A driver that declares a length must loop to gather it: with a of 1 byte and b of 2, one
		// read asking for 3 returns only 1.
		return new SequenceInputStream( new ByteArrayInputStream( a ), new ByteArrayInputStream( b ) );
	}

	static int count(Connection c, String table) throws SQLException
	{
		// The table argument is pasted into the SQL, so it may carry a where clause, as in
		// count(c, ps where id = 3).
		ResultSet rs = c.createStatement().executeQuery( "select count(*) from " + table );
		assertTrue( rs.next() );
		return rs.getInt( 1 );
	}

	@Test
	public void connectAndClose() throws Exception
	{
		Connection c = connect();
		assertFalse( c.isClosed() );
		c.close();
		try {
			// A wrong password must come back as an SQLException carrying the server's message
			// text.
			DriverManager.getConnection( url(), "sys", "wrong" );
			fail();
		} catch ( SQLException e ) {
			assertTrue( e.getMessage(), e.getMessage().contains( "invalid username/password" ) );
		}
	}

	@Test
	public void runSql() throws Exception
	{
		try ( Connection c = connect() ) {
			Statement st = c.createStatement();
			// DDL reports 0 rows, and the two-row insert reports 2.
			assertEquals( 0, st.executeUpdate( "create table run (id int primary key, v varchar(10))" ) );
			assertEquals( 2, st.executeUpdate( "insert into run values (1, 'a'), (2, 'b')" ) );
			// execute returns false for an update; its row count is then read with getUpdateCount.
			assertFalse( st.execute( "update run set v = 'c'" ) );
			assertEquals( 2, st.getUpdateCount() );
			try {
				st.execute( "insert into run values (1, 'x')" );
				fail();
			} catch ( SQLException e ) {
				// The server's numeric error code 23505 reaches getErrorCode, and its message
				// names the violated constraint.
				assertEquals( 23505, e.getErrorCode() );
				assertTrue( e.getMessage(), e.getMessage().contains( "PRIMARY KEY" ) );
			}
		}
	}

	@Test
	public void query() throws Exception
	{
		try ( Connection c = connect() ) {
			Statement st = c.createStatement();
			// One column of each type the driver decodes, so each getter's conversion is checked
			// on a real value.
			st.executeUpdate( "create table q (i int, b bigint, s smallint, r real, d double, n decimal(10,2), ch char(3), "
				+ "v varchar(10), dt date, tm time, ts timestamp, bin binary(4), vb varbinary(8), bl blob)" );
			st.executeUpdate( "insert into q values (-7, 9000000000, 300, 1.5, -2.25, -12.34, 'ab', 'héllo', "
				+ "date '2024-02-29', time '13:14:15', timestamp '2024-02-29 13:14:15.123456', X'01020304', X'0a0b', X'ff00')" );
			// A second row with only i set, and i itself NULL, leaves every column NULL; nulls
			// last puts the full row first.
			st.executeUpdate( "insert into q (i) values (null)" );
			ResultSet rs = st.executeQuery( "select * from q order by i nulls last" );
			assertTrue( rs.next() );
			assertEquals( -7, rs.getInt( 1 ) );
			assertEquals( -7, rs.getInt( "I" ) );
			assertFalse( rs.wasNull() );
			assertEquals( 9000000000L, rs.getLong( "b" ) );
			assertEquals( 300, rs.getShort( 3 ) );
			assertEquals( 1.5f, rs.getFloat( "r" ), 0 );
			assertEquals( -2.25, rs.getDouble( 5 ), 0 );
			assertEquals( new BigDecimal( "-12.34" ), rs.getBigDecimal( "n" ) );
			// char(3) keeps its padding: 'ab' comes back as 'ab '.
			assertEquals( "ab ", rs.getString( 7 ) );
			assertEquals( "héllo", rs.getString( "v" ) );
			assertEquals( Date.valueOf( "2024-02-29" ), rs.getDate( "dt" ) );
			// Times are compared as text, which leaves out any date part a Time's millisecond
			// value may carry.
			assertEquals( Time.valueOf( "13:14:15" ).toString(), rs.getTime( 10 ).toString() );
			assertEquals( Timestamp.valueOf( "2024-02-29 13:14:15.123456" ), rs.getTimestamp( "ts" ) );
			assertArrayEquals( new byte[] { 1, 2, 3, 4 }, rs.getBytes( "bin" ) );
			assertArrayEquals( new byte[] { 10, 11 }, rs.getBytes( 13 ) );
			// The Blob is changed locally: setBytes reports 2 bytes written over ff00, and
			// truncate(1) keeps only the 7.
			java.sql.Blob bl = rs.getBlob( "bl" );
			assertArrayEquals( new byte[] { -1, 0 }, bl.getBytes( 1, 2 ) );
			assertFalse( bl.equals( "ff00" ) );
			assertEquals( 2, bl.setBytes( 1, new byte[] { 7, 8 } ) );
			bl.truncate( 1 );
			assertArrayEquals( new byte[] { 7 }, bl.getBinaryStream().readAllBytes() );
			assertTrue( rs.next() );
			assertEquals( 0, rs.getInt( 1 ) );
			// wasNull turns true only for the NULL i, while getInt still returns 0.
			assertTrue( rs.wasNull() );
			for ( int i = 2; i <= 14; i ++ ) assertNull( rs.getObject( i ) );
			assertFalse( rs.next() );
			// Metadata is still readable after next has returned false; column names come back in
			// upper case, v as V.
			ResultSetMetaData md = rs.getMetaData();
			assertEquals( 14, md.getColumnCount() );
			assertEquals( "V", md.getColumnName( 8 ) );
			assertEquals( Types.INTEGER, md.getColumnType( 1 ) );
			assertEquals( Types.TIMESTAMP, md.getColumnType( 11 ) );
			rs.close();
			// Two columns share the label i; getInt("i") takes the first, -7, not the doubled
			// second.
			rs = st.executeQuery( "select a.i, b.i * 2 as i from q a, q b where a.i = b.i" );
			assertTrue( rs.next() );
			assertEquals( -7, rs.getInt( "i" ) );

			st.executeUpdate( "create table ten as select x from system_range(1, 10)" );
			// A fetch size of 3 spreads the 10 rows over several fetches if the driver honours the
			// hint, and the loop checks the order and count across them.
			st.setFetchSize( 3 );
			rs = st.executeQuery( "select x from ten order by x" );
			int n = 0;
			while ( rs.next() ) assertEquals( ++n, rs.getInt( 1 ) );
			assertEquals( 10, n );
			rs = st.executeQuery( "select x from ten order by x" );
			assertTrue( rs.next() );
			// Closing a result set before its last row must release its server cursor: the
			// server's open-cursor count drops by one.
			int open = server.openCursors();
			rs.close();
			assertEquals( open - 1, server.openCursors() );
		}
	}

	@Test
	public void scrollableQuery() throws Exception
	{
		try ( Connection c = connect() ) {
			c.createStatement().executeUpdate( "create table sc as select x from system_range(1, 10)" );
			// A scroll-insensitive result set with a fetch size of 3 must still reach row 10
			// through last, past the first batch.
			Statement st = c.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
			st.setFetchSize( 3 );
			ResultSet rs = st.executeQuery( "select x from sc order by x" );
			assertTrue( rs.last() );
			assertEquals( 10, rs.getRow() );
			assertTrue( rs.absolute( 5 ) );
			assertEquals( 5, rs.getInt( 1 ) );
			// From row 5, relative(-2) lands on 3, and previous then lands on 2.
			assertTrue( rs.relative( -2 ) );
			assertEquals( 3, rs.getInt( 1 ) );
			assertTrue( rs.previous() );
			assertEquals( 2, rs.getRow() );
			assertTrue( rs.first() );
			assertEquals( 1, rs.getInt( 1 ) );
			rs.afterLast();
			assertTrue( rs.isAfterLast() );
			assertFalse( rs.isBeforeFirst() );
			rs.beforeFirst();
			assertTrue( rs.isBeforeFirst() );
			assertTrue( rs.next() );
			assertEquals( 1, rs.getInt( 1 ) );
			// A fresh result set jumps straight to row 7 without reading the earlier rows;
			// absolute(11) is past the 10 rows and returns false.
			rs = st.executeQuery( "select x from sc order by x" );
			assertTrue( rs.absolute( 7 ) );
			assertEquals( 7, rs.getInt( 1 ) );
			assertFalse( rs.absolute( 11 ) );
			// afterLast on a fresh result set, then previous, must give the last row, 10.
			rs = st.executeQuery( "select x from sc order by x" );
			rs.afterLast();
			assertTrue( rs.previous() );
			assertEquals( 10, rs.getInt( 1 ) );
		}
	}

	@Test
	public void statementBatch() throws Exception
	{
		try ( Connection c = connect() ) {
			Statement st = c.createStatement();
			st.executeUpdate( "create table sb (id int primary key)" );
			st.addBatch( "insert into sb values (1)" );
			// This statement inserts 2 and 3 from the range 1 to 2, plus 1, so the counts are {1,
			// 2}.
			st.addBatch( "insert into sb select x + 1 from system_range(1, 2)" );
			assertArrayEquals( new int[] { 1, 2 }, st.executeBatch() );
			st.addBatch( "insert into sb values (4)" );
			// The duplicate 1 fails the second statement. The exception carries counts only for
			// the statements before it, {1}, and 5 is not inserted, leaving rows 1 to 4.
			st.addBatch( "insert into sb values (1)" );
			st.addBatch( "insert into sb values (5)" );
			try {
				st.executeBatch();
				fail();
			} catch ( BatchUpdateException e ) {
				assertArrayEquals( new int[] { 1 }, e.getUpdateCounts() );
			}
			assertEquals( 4, count( c, "sb" ) );
		}
	}

	@Test
	public void preparedStatement() throws Exception
	{
		try ( Connection c = connect() ) {
			c.createStatement().executeUpdate( "create table ps (id int, b bigint, s smallint, t smallint, r real, d double, "
				+ "n decimal(10,3), v varchar(20), f boolean, dt date, tm time, ts timestamp, vb varbinary(8), bl blob, "
				+ "a varchar(8), bs varbinary(8), cs varchar(8), o varchar(8))" );
			PreparedStatement ps = c.prepareStatement( "insert into ps values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
			// 18 parameters, counted from the question marks.
			assertEquals( 18, ( (TelvirelPreparedStatement)ps ).getParameterCount() );
			assertEquals( ParameterMetaData.parameterNullable, ( (TelvirelPreparedStatement)ps ).isNullable( 1 ) );
			for ( int id = 1; id <= 2; id ++ ) {
				ps.setInt( 1, id );
				ps.setLong( 2, 1L << 40 );
				ps.setShort( 3, (short)-5 );
				// A byte goes into the smallint column t and reads back as 7.
				ps.setByte( 4, (byte)7 );
				ps.setFloat( 5, 0.5f );
				ps.setDouble( 6, 3.25 * id );
				ps.setBigDecimal( 7, new BigDecimal( "-1.125" ) );
				ps.setString( 8, "row " + id );
				ps.setBoolean( 9, true );
				ps.setDate( 10, Date.valueOf( "2001-02-03" ) );
				ps.setTime( 11, Time.valueOf( "04:05:06" ) );
				ps.setTimestamp( 12, Timestamp.valueOf( "2001-02-03 04:05:06.789" ) );
				ps.setBytes( 13, new byte[] { 1, 2 } );
				// Row 1 gives the blob as a stream split into 1 and 2 bytes, row 2 as a
				// SerialBlob; both must store 3, 4, 5.
				if ( id == 1 ) ps.setBinaryStream( 14, parts( new byte[] { 3 }, new byte[] { 4, 5 } ), 3 );
				else ps.setBlob( 14, new SerialBlob( new byte[] { 3, 4, 5 } ) );
				// The ASCII stream, a plus sc, and the reader, ch plus ars, each come in two reads
				// and must be joined into asc and chars.
				ps.setAsciiStream( 15, parts( "a".getBytes(), "sc".getBytes() ), 3 );
				// setObject with a byte[] binds it as binary for the varbinary column.
				ps.setObject( 16, new byte[] { 9 } );
				ps.setCharacterStream( 17, new InputStreamReader( parts( "ch".getBytes(), "ars".getBytes() ) ), 5 );
				ps.setNull( 18, Types.VARCHAR );
				assertEquals( 1, ps.executeUpdate() );
			}
			PreparedStatement q = c.prepareStatement( "select * from ps where id = ?" );
			q.setInt( 1, 2 );
			ResultSet rs = q.executeQuery();
			assertTrue( rs.next() );
			assertEquals( 1L << 40, rs.getLong( 2 ) );
			assertEquals( -5, rs.getShort( 3 ) );
			assertEquals( 7, rs.getByte( 4 ) );
			assertEquals( 0.5f, rs.getFloat( 5 ), 0 );
			// The double was 3.25 * id, so row 2 reads 6.5.
			assertEquals( 6.5, rs.getDouble( 6 ), 0 );
			// The server's number form uses an even scale, so -1.125 reads back as -1.1250;
			// compareTo ignores scale where equals would not.
			assertEquals( 0, new BigDecimal( "-1.125" ).compareTo( rs.getBigDecimal( 7 ) ) );
			assertEquals( "row 2", rs.getString( 8 ) );
			assertTrue( rs.getBoolean( 9 ) );
			assertEquals( Date.valueOf( "2001-02-03" ), rs.getDate( 10 ) );
			assertEquals( "04:05:06", rs.getTime( 11 ).toString() );
			assertEquals( Timestamp.valueOf( "2001-02-03 04:05:06.789" ), rs.getTimestamp( 12 ) );
			assertArrayEquals( new byte[] { 1, 2 }, rs.getBytes( 13 ) );
			assertArrayEquals( new byte[] { 3, 4, 5 }, rs.getBytes( 14 ) );
			assertEquals( "asc", rs.getString( 15 ) );
			assertArrayEquals( new byte[] { 9 }, rs.getBytes( 16 ) );
			assertEquals( "chars", rs.getString( 17 ) );
			assertNull( rs.getString( 18 ) );
			assertFalse( rs.next() );
			q.setInt( 1, 1 );
			rs = q.executeQuery();
			assertTrue( rs.next() );
			assertEquals( 3.25, rs.getDouble( 6 ), 0 );
			assertArrayEquals( new byte[] { 3, 4, 5 }, rs.getBytes( 14 ) );
			assertEquals( "asc", rs.getString( 15 ) );
			assertEquals( "chars", rs.getString( 17 ) );
			// After clearParameters the query runs with id unbound and finds no row.
			q.clearParameters();
			assertFalse( q.executeQuery().next() );

			PreparedStatement unbound = c.prepareStatement( "insert into ps (id, v) values (?, ?)" );
			// Only parameter 1 is set. Running twice shows a failed execute leaves the statement
			// usable and still reports 07002.
			for ( int i = 0; i < 2; i ++ ) {
				unbound.setInt( 1, 3 );
				try {
					unbound.executeUpdate();
					fail();
				} catch ( SQLException e ) {
					assertEquals( "07002", e.getSQLState() );
				}
			}
			unbound.setString( 2, "three" );
			assertEquals( 1, unbound.executeUpdate() );
			assertEquals( 1, count( c, "ps where id = 3" ) );
			try {
				// executeQuery on an insert is refused with HY000.
				unbound.executeQuery();
				fail();
			} catch ( SQLException e ) {
				assertEquals( "HY000", e.getSQLState() );
			}
		}
	}

	/**
	 * The timeout bounds the 20000-row batch, so a hang fails this test instead of stalling the
	 * run.
	 */
	@Test( timeout = 120000 )
	public void preparedBatch() throws Exception
	{
		try ( Connection c = connect() ) {
			c.createStatement().executeUpdate( "create table pb (id int primary key, v varchar(250))" );
			PreparedStatement ps = c.prepareStatement( "insert into pb values (?, ?)" );
			// Each value is 200 x's followed by the row index, at most 205 characters, which fits
			// varchar(250).
			char[] text = new char[ 200 ];
			Arrays.fill( text, 'x' );
			int rows = 20000;
			for ( int i = 0; i < rows; i ++ ) {
				ps.setInt( 1, i );
				ps.setString( 2, new String( text ) + i );
				ps.addBatch();
			}
			// Each of the 20000 executions must report 1 row, and the table count must match, so
			// no part of the batch is dropped.
			int[] counts = ps.executeBatch();
			assertEquals( rows, counts.length );
			for ( int n : counts ) assertEquals( 1, n );
			assertEquals( rows, count( c, "pb" ) );
			ResultSet rs = c.createStatement().executeQuery( "select v from pb where id = " + ( rows - 1 ) );
			assertTrue( rs.next() );
			assertEquals( new String( text ) + ( rows - 1 ), rs.getString( 1 ) );
			// one row larger than the whole send buffer still goes
			char[] big = new char[ 300000 ];
			Arrays.fill( big, 'y' );
			c.createStatement().executeUpdate( "create table pbig (v varchar(400000))" );
			ps = c.prepareStatement( "insert into pbig values (?)" );
			ps.setString( 1, new String( big ) );
			assertEquals( 1, ps.executeUpdate() );
			// Checking length(v) = 300000 shows the whole value was stored, not a cut prefix.
			assertEquals( 1, count( c, "pbig where length(v) = 300000" ) );
		}
	}

	@Test
	public void transactions() throws Exception
	{
		Properties p = new Properties();
		p.setProperty( "user", "sys" );
		p.setProperty( "password", "manager" );
		// AUTO_COMMIT in the connect properties turns autocommit off from the start; the second
		// connection, other, sees only committed rows.
		p.setProperty( "AUTO_COMMIT", "false" );
		try ( Connection c = DriverManager.getConnection( url(), p ); Connection other = connect() ) {
			assertFalse( c.getAutoCommit() );
			other.createStatement().executeUpdate( "create table tx (id int)" );
			Statement st = c.createStatement();
			st.executeUpdate( "insert into tx values (1)" );
			// The uncommitted insert is invisible to other.
			assertEquals( 0, count( other, "tx" ) );
			c.commit();
			assertEquals( 1, count( other, "tx" ) );
			st.executeUpdate( "insert into tx values (2)" );
			c.rollback();
			assertEquals( 1, count( c, "tx" ) );
			st.executeUpdate( "insert into tx values (3)" );
			// rollback(sp) undoes 4 but keeps 3. Releasing an unnamed savepoint changes nothing,
			// so the commit leaves 1 and 3.
			Savepoint sp = c.setSavepoint( "before4" );
			st.executeUpdate( "insert into tx values (4)" );
			c.rollback( sp );
			c.releaseSavepoint( c.setSavepoint() );
			c.commit();
			ResultSet rs = other.createStatement().executeQuery( "select id from tx order by id" );
			assertTrue( rs.next() );
			assertEquals( 1, rs.getInt( 1 ) );
			assertTrue( rs.next() );
			assertEquals( 3, rs.getInt( 1 ) );
			assertFalse( rs.next() );
			c.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
			assertEquals( Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation() );
			try {
				// The rejected level leaves serializable in place and reports 01S02.
				c.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
				fail();
			} catch ( SQLException e ) {
				assertEquals( "01S02", e.getSQLState() );
			}
			try {
				// On a connection in autocommit, the rejected level must leave autocommit on.
				other.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
				fail();
			} catch ( SQLException e ) {
				assertTrue( other.getAutoCommit() );
			}
			// With autocommit back on, 5 is visible to other at once: 1, 3, 5 makes 3 rows.
			c.setAutoCommit( true );
			st.executeUpdate( "insert into tx values (5)" );
			assertEquals( 3, count( other, "tx" ) );
		}
	}

	@Test
	public void sessionAndLiveness() throws Exception
	{
		Properties p = new Properties();
		p.setProperty( "user", "sys" );
		p.setProperty( "password", "manager" );
		// A non-numeric FETCH_ENOUGH does not stop the connection, and a warning is then present
		// on it.
		p.setProperty( "FETCH_ENOUGH", "many" );
		try ( Connection c = DriverManager.getConnection( url(), p ) ) {
			TelvirelConnection t = (TelvirelConnection)c;
			Statement st = c.createStatement();
			assertNotNull( c.getWarnings() );
			if ( host.equals( "localhost" ) ) {
				// cmProtocolIPC keeps cmProtocol's ping, which does not reach the server
				assertTrue( t.ping() );
				assertTrue( t.ping( 2000 ) >= 0 );
			}
			st.executeQuery( "select 1" ).close();
			// Sleeping 60 ms against a 50 ms bound leaves room for timer granularity.
			Thread.sleep( 60 );
			assertTrue( t.getIdleTime() >= 50 );
			t.resetIdleTimer();
			assertTrue( t.getIdleTime() < 50 );
			assertEquals( "jobs" + host, c.getCatalog() );
			assertEquals( "sys", t.getUser() );
			// nativeSQL turns the call escape into execute and drops the braces of date escapes;
			// an unknown {fn} only loses its braces.
			assertEquals( "execute p(?, ?)", c.nativeSQL( "{call p(?, ?)}" ) );
			assertEquals( "select d '2024-01-01' from t order by 1", c.nativeSQL( "select {d '2024-01-01'} from t order by 1" ) );
			assertEquals( "select fn", c.nativeSQL( "select {fn}" ) );
			// A one-second timeout against a cross join of 100000 by 100000 rows must end the
			// query well under 30 seconds.
			st.setQueryTimeout( 1 );
			assertEquals( 1, st.getQueryTimeout() );
			long start = System.currentTimeMillis();
			try {
				st.executeQuery( "select count(*) from system_range(1, 100000) a, system_range(1, 100000) b" );
				fail();
			} catch ( SQLException e ) {
				assertTrue( System.currentTimeMillis() - start < 30000 );
			}
			// Resetting to 0 and checking isClosed shows the timeout ended the statement, not the
			// connection.
			st.setQueryTimeout( 0 );
			assertFalse( c.isClosed() );
			c.close();
			assertTrue( c.isClosed() );
		}
	}

	@Test
	public void databaseMetaData() throws Exception
	{
		try ( Connection c = connect() ) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals( "4.1.2", md.getDatabaseProductVersion() );
			assertTrue( md.getDriverVersion().contains( "3.5.9.71" ) );
			// getURL returns the URL exactly as connected, host and database included.
			assertEquals( url(), md.getURL() );
			assertEquals( "sys", md.getUserName() );
			assertSame( c, md.getConnection() );
			assertTrue( md.supportsTransactionIsolationLevel( Connection.TRANSACTION_SERIALIZABLE ) );
			assertFalse( md.supportsTransactionIsolationLevel( Connection.TRANSACTION_READ_UNCOMMITTED ) );
			assertTrue( md.supportsResultSetType( ResultSet.TYPE_SCROLL_INSENSITIVE ) );
			assertFalse( md.supportsResultSetConcurrency( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE ) );
			assertTrue( md.supportsBatchUpdates() && md.supportsSavepoints() );
			ResultSet rs = md.getTypeInfo();
			// The type-info result names TYPEINFO as its catalog, and it must list INTEGER with
			// Types.INTEGER.
			assertEquals( "TYPEINFO", rs.getMetaData().getCatalogName( 1 ) );
			boolean found = false;
			while ( rs.next() ) found |= "INTEGER".equals( rs.getString( "TYPE_NAME" ) ) && rs.getInt( "DATA_TYPE" ) == Types.INTEGER;
			assertTrue( found );
			try {
				md.getTables( null, null, "%", null );
				fail();
			} catch ( SQLException e ) {
				// getTables is not supported and reports IM001.
				assertEquals( "IM001", e.getSQLState() );
			}
		}
	}

	@Test
	public void callableStatement() throws Exception
	{
		try ( Connection c = connect() ) {
			// calc returns a result set, and the five output parameters are read from its first
			// row in column order: 21 * 2 = 42, upper('abc') = ABC, 21 / 3.0 = 7, the timestamp,
			// then NULL.
			c.createStatement().executeUpdate( "create alias if not exists calc as 'ResultSet calc(Connection c, int a, String s, "
				+ "Integer o1, String o2, java.math.BigDecimal o3, java.sql.Timestamp o4, String o5) throws SQLException { "
				+ "return c.createStatement().executeQuery(\"select \" + a + \" * 2, upper(''\" + s + \"''), \" + a + \" / 3.0, "
				+ "timestamp ''2020-01-02 03:04:05'', cast(null as varchar)\"); }'" );
			CallableStatement cs = c.prepareCall( "{call calc(?, ?, ?, ?, ?, ?, ?)}" );
			cs.setInt( 1, 21 );
			cs.setString( 2, "abc" );
			cs.registerOutParameter( 3, Types.INTEGER );
			cs.registerOutParameter( 4, Types.VARCHAR );
			cs.registerOutParameter( 5, Types.NUMERIC, 3 );
			cs.registerOutParameter( 6, Types.TIMESTAMP );
			cs.registerOutParameter( 7, Types.VARCHAR );
			// The scale registered for parameter 5 is reported before and after execute, 3 both
			// times.
			assertEquals( 3, ( (TelvirelCallableStatement)cs ).getScale( 5 ) );
			cs.execute();
			assertEquals( 42, cs.getInt( 3 ) );
			assertEquals( "ABC", cs.getString( 4 ) );
			assertEquals( 0, new BigDecimal( "7" ).compareTo( cs.getBigDecimal( 5 ) ) );
			assertEquals( 3, ( (TelvirelCallableStatement)cs ).getScale( 5 ) );
			assertEquals( Timestamp.valueOf( "2020-01-02 03:04:05" ), cs.getTimestamp( 6 ) );
			assertNull( cs.getObject( 7 ) );
			// After the NULL output, wasNull is true and getByte gives 0.
			assertTrue( cs.wasNull() );
			assertEquals( 0, cs.getByte( 7 ) );
			assertEquals( 42L, cs.getLong( 3 ) );
			// Running again with a new input refreshes the outputs: xy becomes XY.
			cs.setString( 2, "xy" );
			cs.execute();
			assertEquals( "XY", cs.getString( 4 ) );
		}
	}

	@Test
	public void geometryValues() throws Exception
	{
		try ( Connection c = connect() ) {
			c.createStatement().executeUpdate( "create table geo (id int, g geometry)" );
			Point p = new Point( 1.5, -2 );
			LineString l = new LineString( new Point[] { new Point( 0, 0 ), new Point( 10, 10 ), new Point( 20, 30 ) } );
			LineString outer = new LineString( new Point[] { new Point( 0, 0 ), new Point( 10, 0 ), new Point( 10, 10 ), new Point( 0, 0 ) } );
			LineString hole = new LineString( new Point[] { new Point( 2, 1 ), new Point( 3, 1 ), new Point( 3, 2 ), new Point( 2, 1 ) } );
			// The rings are closed, with the first point repeated last; the null entry inserts a
			// NULL geometry.
			Geometry[] shapes = { p, l, new Polygon( new LineString[] { outer, hole } ), null };
			PreparedStatement ps = c.prepareStatement( "insert into geo values (?, ?)" );
			for ( int i = 0; i < shapes.length; i ++ ) {
				ps.setInt( 1, i );
				ps.setObject( 2, shapes[ i ] );
				ps.executeUpdate();
			}
			ResultSet rs = c.createStatement().executeQuery( "select g from geo order by id" );
			for ( int i = 0; i < shapes.length; i ++ ) {
				assertTrue( rs.next() );
				Object g = rs.getObject( 1 );
				// Comparing through String.valueOf lets the NULL row compare null with null.
				assertEquals( String.valueOf( shapes[ i ] ), String.valueOf( g ) );
			}
			// The last row read was NULL, so wasNull is true.
			assertTrue( rs.wasNull() );
			rs = c.createStatement().executeQuery( "select g from geo where id = 2" );
			assertTrue( rs.next() );
			// The polygon comes back as a Polygon. Point 2 of ring 1, counted from 0, has x 3, and
			// the bounds come from the outer ring: minX 0, maxY 10.
			Polygon back = (Polygon)rs.getObject( 1 );
			assertEquals( 2, back.getNumRings() );
			assertEquals( 3, back.getRing( 1 ).getPoint( 2 ).getX(), 0 );
			assertEquals( 0, back.getMinX(), 0 );
			assertEquals( 10, back.getMaxY(), 0 );
		}
	}

	@Test
	public void serverExtras() throws Exception
	{
		try ( Connection c = connect() ) {
			Statement st = c.createStatement();
			st.executeUpdate( "create table ex (id int, v varchar(5))" );
			st.executeUpdate( "insert into ex values (1, 'a'), (2, null), (3, null)" );
			TelvirelResultSet rs = (TelvirelResultSet)st.executeQuery( "select id from ex where id > 1" );
			// The explain plan of a query names the table it reads.
			assertTrue( rs.getExplainPlan(), rs.getExplainPlan().contains( "PUBLIC.EX" ) );
			rs = (TelvirelResultSet)st.executeQuery( "check table ex" );
			// check table comes back as ABCheckResultSet with one line for the table and one per
			// column: 3 rows, ID with 0 nulls, V with 2.
			assertTrue( rs instanceof ABCheckResultSet );
			StringBuilder lines = new StringBuilder();
			while ( rs.next() ) lines.append( rs.getString( 1 ) ).append( '|' );
			assertEquals( "EX: 3 rows|ID: 0 nulls|V: 2 nulls|", lines.toString() );
			// The server runs in this process, so its print output goes to System.err, which is
			// captured here; execute returns false for it.
			PrintStream err = System.err;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			System.setErr( new PrintStream( b ) );
			try {
				assertFalse( st.execute( "print 'hello from the server'" ) );
			} finally {
				System.setErr( err );
			}
			assertTrue( b.toString().contains( "hello from the server" ) );
			// The print statement left the table unchanged.
			assertEquals( 3, count( c, "ex" ) );
		}
	}
}
