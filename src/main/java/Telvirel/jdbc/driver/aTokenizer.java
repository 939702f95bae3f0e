package Telvirel.jdbc.driver;

import java.util.Properties;

/**
 * Splits a URL of the form jdbc:Telvirel://HOST[:PORT][/DATABASE] into the properties
 * serverName, portNumber and databaseName, and builds it back from them.
 */
class aTokenizer
{
	static final String PREFIX = "jdbc:Telvirel://";

	/**
	 * @return a copy of info with the URL's properties added, or null when the URL is not the
	 *         driver's
	 */
	static Properties parse(String url, Properties info)
	{
		if ( url == null || ! url.regionMatches( true, 0, PREFIX, 0, PREFIX.length() ) ) {
			return null;
		}
		Properties prop = new Properties();
		if ( info != null ) prop.putAll( info );
		String rest = url.substring( PREFIX.length() );
		int slash = rest.indexOf( '/' );
		if ( slash >= 0 ) {
			if ( slash + 1 < rest.length() ) prop.setProperty( "databaseName", rest.substring( slash + 1 ) );
			rest = rest.substring( 0, slash );
		}
		int colon = rest.indexOf( ':' );
		if ( colon >= 0 ) {
			prop.setProperty( "portNumber", rest.substring( colon + 1 ) );
			rest = rest.substring( 0, colon );
		}
		if ( rest.length() > 0 ) prop.setProperty( "serverName", rest );
		return prop;
	}

	static String getUrl(Properties prop)
	{
		return PREFIX + prop.getProperty( "serverName", "localhost" ) + ':'
			+ prop.getProperty( "portNumber", "20300" ) + '/' + prop.getProperty( "databaseName", "mydb" );
	}
}
