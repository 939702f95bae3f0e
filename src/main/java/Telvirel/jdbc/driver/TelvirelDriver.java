/*
 * Registers one instance with DriverManager when the class loads, then answers its calls. Both
 * acceptsURL and connect hand the URL to aTokenizer.parse, which returns null for a URL that is
 * not the driver's. Before opening a TelvirelConnection on the merged properties, connect fills in
 * serverName as localhost when the URL named no host.
 */
package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver that DriverManager calls: jdbc:Telvirel://HOST:PORT/DATABASE. HOST IPC takes the IPC
 * transport; other properties (CONNTYPE, AUTO_COMMIT, FETCH_ENOUGH, encoding) come with user and
 * password from the caller.
 */
public class TelvirelDriver implements java.sql.Driver
{
	static {
		try {
			DriverManager.registerDriver( new TelvirelDriver() );
		} catch ( SQLException e ) {
			// A failed registration becomes an initializer error, so the class fails to load
			// instead of staying unregistered.
			throw new ExceptionInInitializerError( e );
		}
	}

	public boolean acceptsURL(String url)
	{
		return aTokenizer.parse( url, null ) != null;
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		Properties prop = aTokenizer.parse( url, info );
		if ( prop == null ) {
			// Returning null instead of throwing lets DriverManager try its other drivers on this
			// URL.
			return null;
		}
		if ( ! prop.containsKey( "serverName" ) ) {
			prop.setProperty( "serverName", "localhost" );
		}
		return new TelvirelConnection( prop );
	}

	public int getMajorVersion() { return 3; }

	public int getMinorVersion() { return 5; }

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[ 0 ];
	}

	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getParentLogger", "IM001" );
	}
}
