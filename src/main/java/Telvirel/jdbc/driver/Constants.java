package Telvirel.jdbc.driver;

import java.text.SimpleDateFormat;

/**
 * Values shared by the protocol, connection and statement classes.
 */
interface Constants
{
	/** bytes sent raw to the server before the handshake */
	byte[] IDC_INET = { 'I', 'D', 'C', '_', 'I', 'N', 'E', 'T' };
	/** length of the server's raw answer "IDC_READY" */
	int IDC_PROTO_CNT = 9;

	SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd" );
	SimpleDateFormat TIME_FORMAT = new SimpleDateFormat( "HH:mm:ss" );
	SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
	SimpleDateFormat TIMESTAMP_FORMAT1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
}
