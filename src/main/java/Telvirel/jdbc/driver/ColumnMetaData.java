package Telvirel.jdbc.driver;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * One result column as the server describes it: name, type (the driver's own codes, see
 * TelvirelTypes), character set, flags, precision, scale and nullability (a ResultSetMetaData
 * columnNoNulls, columnNullable or columnNullableUnknown value).
 */
public class ColumnMetaData
{
	byte[] _COL_NAME_ID = null;
	private String name = null;
	private int charSetCode = 20000;
	int _COL_TYPE_ID = 0;
	int _COL_LANG_ID = 0;
	int _COL_FLAG_ID = 0;
	int _COL_PREC_ID = 0;
	int _COL_SCAL_ID = 0;
	int _COL_NULL_ID = ResultSetMetaData.columnNullableUnknown;

	ColumnMetaData() {}

	ColumnMetaData(int charSetCode, byte[] name)
	{
		this.charSetCode = charSetCode;
		_COL_NAME_ID = name;
	}

	void setTYPE_ID(int v) { _COL_TYPE_ID = v; }
	void setLANG_ID(int v) { _COL_LANG_ID = v; }
	void setFLAG_ID(int v) { _COL_FLAG_ID = v; }
	void setPREC_ID(int v) { _COL_PREC_ID = v; }
	void setSCAL_ID(int v) { _COL_SCAL_ID = v; }
	void setNULL_ID(int v) { _COL_NULL_ID = v; }

	/** the name bytes decoded in the connection's character set */
	public String getColumnName()
	{
		if ( name == null && _COL_NAME_ID != null ) {
			try {
				name = new String( _COL_NAME_ID, TelvirelInputStream.charsetName( charSetCode ) );
			} catch ( UnsupportedEncodingException e ) {
				name = new String( _COL_NAME_ID );
			}
		}
		return name;
	}

	public void setColumnName(String name) { this.name = name; }

	public int getColumnType() { return _COL_TYPE_ID; }

	public void setColumnType(int type) { _COL_TYPE_ID = type; }

	public int getPrecision() { return _COL_PREC_ID; }

	public int getScale() { return _COL_SCAL_ID; }

	/** characters needed to show a value: the precision, or a fixed width by type */
	public int getDisplaySize()
	{
		switch ( _COL_TYPE_ID ) {
			case Types.SMALLINT :
				return 6;
			case Types.INTEGER :
				return 11;
			case Types.BIGINT :
				return 20;
			case Types.REAL :
				return 14;
			case Types.DOUBLE :
				return 24;
			case 9 :
				return 26;
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.FLOAT :
				return _COL_PREC_ID + 2;
			case 30 :
			case 20001 :
			case 20002 :
				return _COL_PREC_ID * 2;
			default :
				return _COL_PREC_ID;
		}
	}

	/** the server does not name the table of a column */
	public String getTableName() { return ""; }

	public int isNullable() { return _COL_NULL_ID; }
}
