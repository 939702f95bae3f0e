/*
 * Holds one ColumnMetaData entry per result column and answers JDBC-style metadata queries over
 * them. Callers pass 1-based column numbers, which each getter and setColumnType shift to the
 * list's 0-based positions. A bad index becomes an SQLException with SQLState 07009.
 */
package Telvirel.jdbc.driver;

import java.sql.SQLException;
import java.util.ArrayList;

public class TableMetaData extends ArrayList 
{

	TableMetaData() {
		// default constructor
	}
	
	/**
	 * Sets the capacity and fills the list with blank ColumnMetaData entries, so per-column
	 * setters work at once; for example, 3 yields entries at positions 0, 1 and 2.
	 */
	TableMetaData(int columnCount) {
		super(columnCount);
		ensureSize(columnCount);
	}

	/**
	 * Only grows the list: a newSize at or below the current size adds nothing, and nothing is
	 * ever removed.
	 */
	public void ensureSize(int newSize) {
		while (size() < newSize) {
			add(new ColumnMetaData());
		}
	}

	public int findColumn(String columnName) {
		// Scans from first to last, so if two names match case-insensitively the lower index
		// wins. Returns a 1-based index, or -1 if no column matches.
		for (int loop = 0; loop < size(); loop++) {
			if (columnName.equalsIgnoreCase(((ColumnMetaData)get(loop)).getColumnName())) {
				return loop + 1;
			}
		}
		return -1;
	}

	public int getColumnCount() {
		return size();
	}

	/**
	 * Column 1 maps to get(0); a c of 0, a negative c or a c above size() raises
	 * IndexOutOfBoundsException, which is rethrown as SQLException 07009.
	 */
	public int getColumnDisplaySize(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getDisplaySize();
		} catch (IndexOutOfBoundsException e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	public String getColumnName(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getColumnName();
		} catch (IndexOutOfBoundsException e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	/**
	 * This getter catches any Exception rather than only IndexOutOfBoundsException, so other
	 * failures while reading the entry are also reported as an invalid column index.
	 */
	public int getColumnType(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getColumnType();
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	public int getPrecision(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getPrecision();
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	public int getScale(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getScale();
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	public String getTableName(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).getTableName();
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	public int isNullable(int c) throws SQLException {
		try {
			return ((ColumnMetaData)get(c - 1)).isNullable();
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

	/**
	 * Unlike the getters, idx is 0-based here, and an out-of-range idx throws
	 * IndexOutOfBoundsException without conversion to SQLException.
	 */
	public void setColumnName(int idx, String colName) {
		((ColumnMetaData)get(idx)).setColumnName(colName);
	}

	public void setColumnType(int c, int colType) throws SQLException {
		try {
			((ColumnMetaData)get(c - 1)).setColumnType(colType);
		} catch (Exception e) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid column index", "07009");
		}
	}

}
