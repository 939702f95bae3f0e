/*
 * Checks the driver's entry points from start to finish: the version printout, URL parsing and
 * driver lookup through DriverManager, the SQLSTATE reported when no connection can be made, and
 * sessions against an in-process TelvirelServer. Each server test starts its own server with a
 * byte-order or charset choice. It builds a jdbc:Telvirel URL from server.getPort() and stops the
 * server in a finally block, so a failed assertion does not leave the port held. The pooled test
 * also checks the order of the events its listener records.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import org.junit.Test;

import Telvirel.server.TelvirelServer;

/**
 * The start, the version, connection failures, the pooled connection and the server's byte order.
 */
public class DriverTest
{
	@Test
	public void version()
	{
		// System.out is swapped for a buffer so the text version.main prints can be searched; the
		// finally puts the real stream back even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut( new PrintStream( b ) );
		try {
			version.main( new String[ 0 ] );
		} finally {
			System.setOut( out );
		}
		assertTrue( b.toString(), b.toString().contains( "JDBC Driver Info : Telvirel Ver=3.5.9.71" ) );
	}

	@Test
	public void urls() throws Exception
	{
		// DriverManager returns a registered driver that accepts the URL, so this shows
		// TelvirelDriver is registered and claims the jdbc:Telvirel prefix.
		assertTrue( DriverManager.getDriver( "jdbc:Telvirel://h:1/d" ) instanceof TelvirelDriver );
		// A URL without a port leaves portNumber unset; getUrl then writes port 20300 back in, as
		// the expected URL shows.
		Properties p = aTokenizer.parse( "jdbc:Telvirel://host/db", new Properties() );
		assertEquals( "host", p.getProperty( "serverName" ) );
		assertNull( p.getProperty( "portNumber" ) );
		assertEquals( "db", p.getProperty( "databaseName" ) );
		assertEquals( "jdbc:Telvirel://host:20300/db", aTokenizer.getUrl( p ) );
		// A URL of another subprotocol yields null instead of an exception, even when the
		// Properties argument is null.
		assertNull( aTokenizer.parse( "jdbc:other://host/db", null ) );
	}

	@Test
	public void connectFailures() throws Exception
	{
		// Binding port 0 and closing the socket at once gives a local port that is most likely
		// free, so the connect attempt meets a refused connection.
		int port;
		try ( ServerSocket free = new ServerSocket( 0 ) ) {
			port = free.getLocalPort();
		}
		try {
			DriverManager.getConnection( "jdbc:Telvirel://localhost:" + port + "/mydb", "sys", "manager" );
			fail();
		} catch ( SQLException e ) {
			// 08001 is the standard SQLSTATE for a client that cannot establish a connection.
			assertEquals( "08001", e.getSQLState() );
		}
		// The second case is a listener that answers with something other than the driver's
		// protocol, here an HTTP status line.
		try ( ServerSocket other = new ServerSocket( 0 ) ) {
			// A one-element array lets the lambda set a flag that the test thread reads after
			// join.
			final boolean[] closed = { false };
			Thread t = new Thread( () -> {
				try ( Socket s = other.accept() ) {
					s.getOutputStream().write( "HTTP/1.0 400 Bad\r\n\r\n".getBytes() );
					// readAllBytes returns only when the driver closes its end. The 5-second
					// timeout sends a driver that keeps the socket open into the catch, with
					// closed still false.
					s.setSoTimeout( 5000 );
					s.getInputStream().readAllBytes();
					closed[ 0 ] = true; // the driver closed its end
				} catch ( Exception e ) {
				}
			} );
			t.start();
			try {
				DriverManager.getConnection( "jdbc:Telvirel://localhost:" + other.getLocalPort() + "/mydb", "sys", "manager" );
				fail();
			} catch ( SQLException e ) {
				assertEquals( "08001", e.getSQLState() );
			}
			// join waits for the reading thread and makes its write to closed visible here.
			t.join();
			assertTrue( closed[ 0 ] );
		}
	}

	@Test
	public void bigEndianServer() throws Exception
	{
		// The true argument gives a big-endian server, and the driver must detect this from the
		// connection, as cm.isBigEndian shows.
		TelvirelServer server = TelvirelServer.start( 0, "SYS", "MANAGER", true );
		try ( Connection c = DriverManager.getConnection( "jdbc:Telvirel://localhost:" + server.getPort() + "/big", "sys", "manager" ) ) {
			assertTrue( ( (TelvirelConnection)c ).cm.isBigEndian );
			// A timestamp with half a second and an integer both cross the wire in the server's
			// byte order, so a wrong order would garble the microseconds or the 41.
			PreparedStatement ps = c.prepareStatement( "select cast(? as timestamp), ? + 1" );
			ps.setTimestamp( 1, Timestamp.valueOf( "1999-12-31 23:59:58.5" ) );
			ps.setInt( 2, 41 );
			ResultSet rs = ps.executeQuery();
			assertTrue( rs.next() );
			assertEquals( Timestamp.valueOf( "1999-12-31 23:59:58.5" ), rs.getTimestamp( 1 ) );
			assertEquals( 42, rs.getInt( 2 ) );
		} finally {
			server.stop();
		}
	}

	@Test
	public void ms949ServerOverIpc() throws Exception
	{
		// The fifth argument names the server's character set; host IPC makes the driver connect
		// over IPC instead of TCP.
		TelvirelServer server = TelvirelServer.start( 0, "SYS", "MANAGER", false, "MS949" );
		try ( Connection c = DriverManager.getConnection( "jdbc:Telvirel://IPC:" + server.getPort() + "/ko", "sys", "manager" ) ) {
			Statement st = c.createStatement();
			st.executeUpdate( "create table k (id int, v varchar(20))" );
			// The Korean literal travels inside the SQL text, while the second row goes as a bound
			// parameter, so both paths are checked against MS949.
			st.executeUpdate( "insert into k values (1, '안녕')" );
			PreparedStatement ps = c.prepareStatement( "insert into k values (?, ?)" );
			ps.setInt( 1, 2 );
			ps.setString( 2, "한글 text" );
			assertEquals( 1, ps.executeUpdate() );
			ResultSet rs = st.executeQuery( "select v from k order by id" );
			assertTrue( rs.next() );
			assertEquals( "안녕", rs.getString( 1 ) );
			assertTrue( rs.next() );
			assertEquals( "한글 text", rs.getString( 1 ) );
		} finally {
			server.stop();
		}
	}

	@Test
	public void koi8rServer() throws Exception
	{
		TelvirelServer server = TelvirelServer.start( 0, "SYS", "MANAGER", false, "KOI8-R" );
		try {
			for ( String host : new String[] { "localhost", "IPC" } ) {
				// Appending the host to the database name gives ru-localhost and ru-IPC databases,
				// so the second pass's create table does not collide with the first.
				try ( Connection c = DriverManager.getConnection( "jdbc:Telvirel://" + host + ":" + server.getPort() + "/ru" + host, "sys", "manager" ) ) {
					Statement st = c.createStatement();
					st.executeUpdate( "create table r (id int, v varchar(20))" );
					st.executeUpdate( "insert into r values (1, 'привет')" );
					PreparedStatement ps = c.prepareStatement( "insert into r values (?, ?)" );
					ps.setInt( 1, 2 );
					ps.setString( 2, "мир" );
					assertEquals( 1, ps.executeUpdate() );
					// length(v) is checked beside the text, so a value stored with a different
					// character count is caught even if it reads back equal.
					ResultSet rs = st.executeQuery( "select v, length(v) from r order by id" );
					assertTrue( rs.next() );
					assertEquals( "привет", rs.getString( 1 ) );
					assertEquals( 6, rs.getInt( 2 ) );
					assertTrue( rs.next() );
					assertEquals( "мир", rs.getString( 1 ) );
					assertEquals( 3, rs.getInt( 2 ) );
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void pooledConnection() throws Exception
	{
		TelvirelServer server = TelvirelServer.start( 0, "SYS", "MANAGER", false );
		Properties p = new Properties();
		p.setProperty( "serverName", "localhost" );
		p.setProperty( "portNumber", "" + server.getPort() );
		p.setProperty( "databaseName", "pool" );
		p.setProperty( "user", "sys" );
		p.setProperty( "password", "manager" );
		final List<String> events = new ArrayList<>();
		ABPooledConnection pc = new ABPooledConnection( p );
		// The listener records closed for each close event and the SQLSTATE for each error event,
		// so events keeps their order.
		pc.addConnectionEventListener( new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { events.add( "closed" ); }
			public void connectionErrorOccurred(ConnectionEvent e) { events.add( e.getSQLException().getSQLState() ); }
		} );
		try {
			Connection c = pc.getConnection();
			c.createStatement().executeUpdate( "create table pt (id int)" );
			// The insert is left uncommitted when the handle closes; the next handle then counts 0
			// rows, so closing the handle dropped the open work.
			c.setAutoCommit( false );
			c.createStatement().executeUpdate( "insert into pt values (1)" );
			c.close();
			assertEquals( "[closed]", events.toString() );
			c = pc.getConnection();
			ResultSet rs = c.createStatement().executeQuery( "select count(*) from pt" );
			assertTrue( rs.next() );
			assertEquals( 0, rs.getInt( 1 ) );
			// Stopping the server under a live handle makes the next statement fail with 08S01, a
			// communication-link failure, which also reaches the listener after the earlier close.
			server.stop();
			try {
				c.createStatement().executeQuery( "select 1" );
				fail();
			} catch ( SQLException e ) {
				assertEquals( "08S01", e.getSQLState() );
			}
			assertEquals( "[closed, 08S01]", events.toString() );
		} finally {
			// On the success path stop runs a second time here, so it must tolerate a server that
			// is already stopped.
			server.stop();
			pc.close();
		}
	}
}
