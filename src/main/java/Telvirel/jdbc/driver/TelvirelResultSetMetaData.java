/*
 * Answers JDBC column questions for a result set by delegating to a TableMetaData. Members that do
 * not otherwise touch the metadata still call its getColumnType, so a bad index fails the same way
 * everywhere. Driver type codes are turned into java.sql.Types codes and names through
 * TelvirelTypes, and into Java class names by a local switch. Schema, catalog and writability come
 * back as fixed values once the index passes.
 */
package Telvirel.jdbc.driver;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ResultSetMetaData of the Telvirel driver, answered from the TableMetaData of a result set.
 * Column indexes are 1-based; a bad index throws SQLException with SQLState 07009. Result sets
 * are read-only, so no column is writable.
 */
public class TelvirelResultSetMetaData implements ResultSetMetaData
{
	private String catalog;
	private TableMetaData tMetaData;

	/**
	 * catalog is the connection's catalog, or "TYPEINFO" for a result set without a statement.
	 * Without metadata the result set is taken to have no columns.
	 */
	TelvirelResultSetMetaData(String catalog, TableMetaData tMetaData)
	{
		this.catalog = catalog;
		// With an empty TableMetaData in place of null, no member needs a null check on tMetaData.
		this.tMetaData = tMetaData != null ? tMetaData : new TableMetaData();
	}

	/** true for the driver's numeric codes */
	static boolean isNumericCode(int code)
	{
		// Only these codes pass. CHAR, VARCHAR and the driver's codes 9, 10, 30, 20001, 20002 and
		// 10003 return false, so isSigned reports those columns as unsigned.
		switch (code)
		{
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.BIGINT:
			return true;
		default:
			return false;
		}
	}

	/** throws SQLState 07009 for a bad column index */
	private void checkColumn(int column) throws SQLException
	{
		// The returned type is thrown away; the call is made only for the exception it raises on a
		// bad index.
		tMetaData.getColumnType(column);
	}

	public int getColumnCount() throws SQLException
	{
		return tMetaData.getColumnCount();
	}

	public int isNullable(int column) throws SQLException
	{
		return tMetaData.isNullable(column);
	}

	public boolean isSigned(int column) throws SQLException
	{
		// For example, a BIGINT column, code -5, is signed, while a code 9 column is not.
		return isNumericCode(tMetaData.getColumnType(column));
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		return tMetaData.getColumnDisplaySize(column);
	}

	public String getColumnLabel(int column) throws SQLException
	{
		// Label and name come from the same getColumnName call, so they always agree.
		return tMetaData.getColumnName(column);
	}

	public String getColumnName(int column) throws SQLException
	{
		return tMetaData.getColumnName(column);
	}

	public String getSchemaName(int column) throws SQLException
	{
		// The index is checked first, so a bad column throws instead of getting the empty schema
		// name.
		checkColumn(column);
		return "";
	}

	public int getPrecision(int column) throws SQLException
	{
		return tMetaData.getPrecision(column);
	}

	public int getScale(int column) throws SQLException
	{
		return tMetaData.getScale(column);
	}

	public String getTableName(int column) throws SQLException
	{
		return tMetaData.getTableName(column);
	}

	public String getCatalogName(int column) throws SQLException
	{
		checkColumn(column);
		return catalog;
	}

	/** the java.sql.Types code of the column's driver code */
	public int getColumnType(int column) throws SQLException
	{
		// Codes missing from TelvirelTypes.CODES map to Types.OTHER, and code 9 reports TIMESTAMP
		// for date, time and timestamp columns alike.
		return TelvirelTypes.getJdbcType(tMetaData.getColumnType(column));
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		// A code not in TelvirelTypes.CODES gives the name UNKNOWN, and code 20001 gives BYTE.
		return TelvirelTypes.getTelvirelTypeNameForTelvirel(tMetaData.getColumnType(column));
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		checkColumn(column);
		return true;
	}

	public boolean isWritable(int column) throws SQLException
	{
		checkColumn(column);
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		checkColumn(column);
		return false;
	}

	/** the class of the objects TelvirelResultSet.getObject returns for the column */
	public String getColumnClassName(int column) throws SQLException
	{
		// The switch is on the driver's code, not the JDBC one, so 9 and 10 here are the driver's
		// date and interval codes. Code 0, NULL, falls to java.lang.Object.
		switch (tMetaData.getColumnType(column))
		{
		case Types.CHAR:
		case Types.VARCHAR:
			return "java.lang.String";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
			return "java.math.BigDecimal";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.SMALLINT:
			return "java.lang.Short";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.DOUBLE:
		case 10:
			return "java.lang.Double";
		case 9:
			return "java.sql.Timestamp";
		case 30:
		case 20001:
		case 20002:
			// [B is the JVM class name of byte[], used for BLOB, bytes and nibble columns.
			return "[B";
		case 10003:
			return "Telvirel.jdbc.driver.Geometry";
		default:
			return "java.lang.Object";
		}
	}

	// not supported
	public boolean isAutoIncrement(int column) throws SQLException
	{
		// Each unsupported member throws with SQLState IM001 before any column check, so a bad
		// index gets IM001 here, not 07009.
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isAutoIncrement", "IM001");
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isCaseSensitive", "IM001");
	}

	public boolean isSearchable(int column) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isSearchable", "IM001");
	}

	public boolean isCurrency(int column) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isCurrency", "IM001");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support unwrap", "IM001");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isWrapperFor", "IM001");
	}
}
