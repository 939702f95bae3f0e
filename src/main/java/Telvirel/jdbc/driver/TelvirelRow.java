package Telvirel.jdbc.driver;

import java.util.ArrayList;

/**
 * One fetched row: its column values by 0-based index.
 */
class TelvirelRow extends ArrayList
{
	private boolean wasNull = false;

	TelvirelRow(int colCount)
	{
		super( colCount );
	}

	/** the value of column i; wasNull() tells whether it was NULL */
	public Object get(int i)
	{
		Object o = super.get( i );
		wasNull = o == null;
		return o;
	}

	boolean wasNull() { return wasNull; }
}
