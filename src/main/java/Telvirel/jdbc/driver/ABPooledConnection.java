package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A pooled connection: one physical TelvirelConnection, made from the same properties
 * (serverName, portNumber, databaseName, user, password, ...). Closing the connection it hands
 * out keeps the link and tells the listeners connectionClosed; a broken link tells them
 * connectionErrorOccurred.
 */
public class ABPooledConnection implements PooledConnection
{
	private TelvirelConnection conn;
	private Vector listeners = new Vector();

	public ABPooledConnection(Properties prop) throws SQLException
	{
		conn = new TelvirelConnection( prop );
		conn.setPooledConnection( this );
	}

	public Connection getConnection() throws SQLException
	{
		return conn;
	}

	/** ends the physical link */
	public void close() throws SQLException
	{
		if ( conn.cm != null ) {
			conn.setPooledConnection( null );
		}
		conn.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.add( listener );
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.remove( listener );
	}

	void fireConnectionClosed()
	{
		Object[] l = listeners.toArray();
		for ( int i = 0; i < l.length; i ++ ) {
			( (ConnectionEventListener)l[ i ] ).connectionClosed( new ConnectionEvent( this ) );
		}
	}

	void fireConnectionFatalError(SQLException e)
	{
		Object[] l = listeners.toArray();
		for ( int i = 0; i < l.length; i ++ ) {
			( (ConnectionEventListener)l[ i ] ).connectionErrorOccurred( new ConnectionEvent( this, e ) );
		}
	}

	// JDBC 4 methods: not supported
	public void addStatementEventListener(StatementEventListener listener)
	{
		throw new UnsupportedOperationException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support addStatementEventListener" );
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
		throw new UnsupportedOperationException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support removeStatementEventListener" );
	}
}
