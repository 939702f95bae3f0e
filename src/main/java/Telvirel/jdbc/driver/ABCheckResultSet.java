package Telvirel.jdbc.driver;

import java.sql.SQLException;

/**
 * A server message (a reply with error number -1) handed back as a result set: one VARCHAR
 * column MESSAGE, one row a line of the message.
 */
class ABCheckResultSet extends TelvirelResultSet
{
	ABCheckResultSet(String message) throws SQLException
	{
		TableMetaData tm = new TableMetaData( 1 );
		tm.setColumnName( 0, "MESSAGE" );
		tm.setColumnType( 1, 12 );
		setTableMetaData( tm );
		String[] lines = message.split( "\n" );
		for ( int i = 0; i < lines.length; i ++ ) {
			TelvirelRow row = new TelvirelRow( 1 );
			row.add( lines[ i ] );
			addRow( row );
		}
		setFetchComplete( true );
	}
}
