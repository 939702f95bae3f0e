package Telvirel.jdbc.driver;

import java.sql.Types;

/**
 * The driver's own type codes: the java.sql.Types codes for NULL, CHAR, VARCHAR, NUMERIC,
 * DECIMAL, INTEGER, SMALLINT, FLOAT, REAL, DOUBLE and BIGINT, and 9 for date, time and
 * timestamp, 10 for a time interval, 30 for a BLOB, 20001 for bytes, 20002 for a nibble and
 * 10003 for a geometry.
 */
public class TelvirelTypes
{
	static final int[] CODES = { 0, 1, 12, 2, 3, 4, 5, 6, 7, 8, -5, 9, 10, 30, 20001, 20002, 10003 };
	static final String[] NAMES = { "NULL", "CHAR", "VARCHAR", "NUMERIC", "DECIMAL", "INTEGER",
		"SMALLINT", "FLOAT", "REAL", "DOUBLE", "BIGINT", "DATE", "INTERVAL", "BLOB", "BYTE", "NIBBLE",
		"GEOMETRY" };
	/** the java.sql.Types code reported for each code */
	static final int[] JDBC_TYPES = { Types.NULL, Types.CHAR, Types.VARCHAR, Types.NUMERIC,
		Types.DECIMAL, Types.INTEGER, Types.SMALLINT, Types.FLOAT, Types.REAL, Types.DOUBLE,
		Types.BIGINT, Types.TIMESTAMP, Types.OTHER, Types.BLOB, Types.BINARY, Types.BINARY,
		Types.OTHER };

	/** the driver's code for a java.sql.Types code; the driver's own codes stay as they are */
	static int getSQLTypeForTelvirel(int jdbcType)
	{
		switch ( jdbcType ) {
			case Types.LONGVARCHAR :
			case Types.NVARCHAR :
			case Types.LONGNVARCHAR :
				return Types.VARCHAR;
			case Types.NCHAR :
			case Types.BIT :
			case Types.BOOLEAN :
				return Types.CHAR;
			case Types.TINYINT :
				return Types.SMALLINT;
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				return 9;
			case Types.BLOB :
				return 30;
			case Types.BINARY :
			case Types.VARBINARY :
			case Types.LONGVARBINARY :
				return 20001;
			default :
				return jdbcType;
		}
	}

	static String getTelvirelTypeNameForTelvirel(int code)
	{
		for ( int i = 0; i < CODES.length; i ++ ) {
			if ( CODES[ i ] == code ) return NAMES[ i ];
		}
		return "UNKNOWN";
	}

	/** the java.sql.Types code for one of the driver's codes */
	static int getJdbcType(int code)
	{
		for ( int i = 0; i < CODES.length; i ++ ) {
			if ( CODES[ i ] == code ) return JDBC_TYPES[ i ];
		}
		return Types.OTHER;
	}
}
