/*
 * Keeps one ColumnData per statement parameter, all created up front with the given character set
 * code. It answers each parameter question by handing it to the entry at a 0-based index, and
 * registerOutParameter is the one member that takes a 1-based index and shifts it.
 */
package Telvirel.jdbc.driver;

import java.util.ArrayList;

/**
 * The parameter row of a prepared statement: one ColumnData a parameter, by 0-based index.
 */
class ColumnDataRow extends ArrayList
{
	ColumnDataRow(int count, int charSetCode)
	{
		super( count );
		for ( int i = 0; i < count; i ++ ) {
			add( new ColumnData( charSetCode ) );
		}
	}

	ColumnData at(int i) { return (ColumnData)get( i ); }

	/** parameterIndex is 1-based, as in CallableStatement */
	void registerOutParameter(int parameterIndex, int jdbcType)
	{
		// Index 1 maps to entry 0. An index of 0, or one past count, throws
		// IndexOutOfBoundsException from ArrayList.get.
		at( parameterIndex - 1 ).setModeOut( jdbcType );
	}

	String getParameterClassName(int i) { return at( i ).getParameterClassName(); }

	int getParameterMode(int i) { return at( i ).getParameterMode(); }

	int getParameterType(int i) { return at( i ).getParameterType(); }

	String getParameterTypeName(int i) { return at( i ).getParameterTypeName(); }

	int getPrecision(int i) { return at( i ).getPrecision(); }

	int getScale(int i) { return at( i ).getScale(); }

	int isNullable(int i) { return at( i ).isNullable(); }

	boolean isSigned(int i) { return at( i ).isSigned(); }
}
