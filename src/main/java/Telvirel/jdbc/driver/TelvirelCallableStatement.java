/*
 * Serves the values of a stored-procedure call's output parameters by 1-based position, on top of
 * the prepared-statement machinery it extends. registerOutParameter records a JDBC type for a
 * position in cData, and each positional getter fetches cData entry index minus one, keeps it in
 * the field cd and converts its data according to that entry's _COL_TYPE_ID. Because wasNull only
 * inspects cd, it answers for whichever positional getter ran last. Narrower getters delegate to
 * wider ones: getShort and getInt to getLong, getFloat to getDouble, getByte to getBytes,
 * getBoolean to getString. Methods that take a parameter name, and several value kinds, throw
 * SQLException with SQLState IM001.
 */
package Telvirel.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * Only positional access works here. Type codes a getter does not accept raise SQLException with
 * SQLState 08S01 and vendor code 0. A cast or parse of data that does not match its code raises
 * the unchecked ClassCastException or NumberFormatException instead.
 */
public class TelvirelCallableStatement extends TelvirelPreparedStatement
		implements CallableStatement {

	/**
	 * The SQL text goes through the connection's nativeSQL before the superclass constructor
	 * receives it, so the superclass sees whatever form nativeSQL returns.
	 */
	TelvirelCallableStatement(TelvirelConnection c, String sql) throws SQLException {
        super(c, c.nativeSQL(sql));
		
    }

    /**
     * Passes the caller's 1-based index to cData unchanged, together with jdbcType. The scale
     * overload below reads the same entry back with index minus one.
     */
    public void registerOutParameter(int parameterIndex,int jdbcType)
			throws SQLException {
    	cData.registerOutParameter(parameterIndex,jdbcType);
	}

	public void registerOutParameter(int parameterIndex, int jdbcType, int scale)
			throws SQLException {
		// The scale is stored on the parameter's entry (cData is 0-based), after the type has
		// been registered.
		cData.registerOutParameter(parameterIndex,jdbcType);
		cData.at(parameterIndex - 1)._COL_SCAL_ID = scale;
	}

	/**
	 * typeName is accepted but not stored; only the type code reaches cData, so this behaves like
	 * the two-argument form.
	 */
	public void registerOutParameter(int parameterIndex, int jdbcType,
			String typeName) throws SQLException {
		cData.registerOutParameter(parameterIndex,jdbcType);
	}

	public boolean wasNull() throws SQLException {
		// cd is also true here while it is null. getDate, getTime and getTimestamp return null for
		// type codes other than 9 even when the entry has data, and this then returns false.
		return cd == null || cd.data == null;
	}

	/**
	 * Converts any stored object with toString, whatever its type code, so numbers come back in
	 * Java's own formatting; for example, a stored Double 1.0E10 yields "1.0E10".
	 */
	public String getString(int parameterIndex) throws SQLException {
		// The pre-decrement changes only this method's copy of the index, turning position 1 into
		// entry 0; the other getters use the same pattern.
		cd = cData.at(--parameterIndex);
		if (cd.data == null) {
			return null;
		}
		return cd.data.toString();
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		// Boolean.valueOf is true only for the text "true" in any letter case, so "1", "yes" and
		// SQL NULL all give false.
		return Boolean.valueOf(this.getString(parameterIndex)).booleanValue();
	}

	public byte getByte(int parameterIndex) throws SQLException {
		// getBytes throws for numeric and code 9 entries, so this does too for those types.
		byte[] tmp = this.getBytes(parameterIndex);
		// This is the first byte of the stored value, not a parsed number. For character types it
		// is the first byte of the text in the platform charset. SQL NULL gives 0.
		return tmp == null ? 0 : tmp[0];
	}

	public short getShort(int parameterIndex) throws SQLException {
		// The long is narrowed by dropping high bits, so 70000 becomes 4464 (70000 - 65536) with
		// no error raised.
		return (short) this.getLong(parameterIndex);
	}

	public int getInt(int parameterIndex) throws SQLException {
		// Narrowing keeps the low 32 bits: 4294967301 (2^32 + 5) comes back as 5.
		return (int) this.getLong(parameterIndex);
	}

	/**
	 * Null data yields 0, so callers need wasNull to tell SQL NULL from a real zero. Otherwise the
	 * type code picks a conversion or the error branch.
	 */
	public long getLong(int parameterIndex) throws SQLException {
		cd = cData.at(--parameterIndex);
		if (cd.data == null) {
			return 0;
		}

		// A numeric code requires the stored value to be a Number.
		switch (cd._COL_TYPE_ID) {
		// The NULL type code gives 0 even when the entry holds data.
		case Types.NULL:
			return 0;

		// numeric types
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 10:
			// longValue truncates toward zero, so a stored 12.9 becomes 12 and -12.9 becomes -12.
			// Code 10 also takes this branch, so its data must be a Number as well.
			return ((Number) cd.data).longValue();

		// character types
		case Types.CHAR:
        // For character codes, the class of the stored object decides how it is parsed.
        case Types.VARCHAR:
			if (cd.data instanceof String) {
				// Long.parseLong rejects surrounding spaces, hence the trim: " 42 " parses as 42,
				// while "4.2" throws NumberFormatException.
				return Long.parseLong(((String)cd.data).trim());
			}
			if (cd.data instanceof byte[]) {
				// Bytes are decoded with the platform default charset and, unlike the String
				// branch, are not trimmed before parsing.
				return Long.parseLong(new String((byte[])cd.data));
			}
			// otherwise the value is read as a timestamp

		case 9:
			// Timestamp.getTime gives milliseconds since the epoch, including the whole
			// milliseconds of its nanos field.
			return ((java.sql.Timestamp) cd.data).getTime();

		default:
			// Codes not listed above end here, including the byte-array codes that getBytes
			// accepts.
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Conversion TelvirelTypes","08S01", 0);
		}
	}

	public float getFloat(int parameterIndex) throws SQLException {
		// Narrowing to float rounds to the nearest float, so values beyond Float.MAX_VALUE become
		// infinity.
		return (float) this.getDouble(parameterIndex);
	}

	/**
	 * Follows getLong's layout, except that character data is only taken as a String and code 9
	 * falls to the error branch.
	 */
	public double getDouble(int parameterIndex) throws SQLException {
		cd = cData.at(--parameterIndex);
		if (cd.data == null) {
			return 0d;
		}
		switch (cd._COL_TYPE_ID) {
		case Types.NULL:
			return 0d;

		// numeric types
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 10:
			// doubleValue rounds to the nearest double, so a long or BigDecimal above 2^53 can
			// lose its lowest digits.
			return ((Number) cd.data).doubleValue();

		// character types
		case Types.CHAR:
        case Types.VARCHAR:
			// Double.parseDouble strips leading and trailing whitespace itself, so no trim is
			// needed: " 2.5 " gives 2.5.
			return Double.parseDouble((String) cd.data);

		default:
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Conversion TelvirelTypes","08S01", 0);
		}
	}

	/**
	 * Gives raw bytes only for character codes and codes 30, 20001 and 20002; numeric and code 9
	 * entries reach the error branch.
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {
		cd = cData.at(--parameterIndex);


		// Null data returns null before the type code is checked, and wasNull then reports true.
		if (cd.data == null) {
			return null;
		}
		switch (cd._COL_TYPE_ID) {
		case Types.NULL:
			return null;

		case Types.CHAR:
		case Types.VARCHAR:
			// String.getBytes() encodes with the platform default charset, so the same text can
			// give different bytes under different defaults.
			return ((String) cd.data).getBytes();


		// These codes hand the stored data back with a cast to byte[] and no conversion, so the
		// caller receives the entry's own array object.
		case 30:
			return (byte[]) cd.data;


		case 20001:
		case 20002:
			return (byte[]) cd.data;

		default:
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Conversion TelvirelTypes","08S01", 0);
		}
	}

	/**
	 * Only entries with code 9 are converted; any other code with data returns null instead of
	 * raising an error.
	 */
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		cd = cData.at(--parameterIndex);
		if (cd.data == null) {
			return null;
		}

		switch (cd._COL_TYPE_ID) {
		case 9:
			// The Date is built from the Timestamp's millisecond count as it stands, and this code
			// does not reset the time of day to midnight.
			return new java.sql.Date(((java.sql.Timestamp) cd.data).getTime());

		default:
			return null;
		}
	}

	public java.sql.Time getTime(int parameterIndex) throws SQLException {
		cd = cData.at(--parameterIndex);
		if (cd.data == null) {
			return null;
		}
		switch (cd._COL_TYPE_ID) {
		case 9:
			// The Time gets the whole millisecond count, so the date part stays inside the value;
			// this code does not strip it.
			return new java.sql.Time(((java.sql.Timestamp) cd.data)
					.getTime());

		default:
			return null;
		}
	}

	/**
	 * Returns the stored Timestamp object itself, nanoseconds intact, for code 9 and null for any
	 * other code.
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex)
			throws SQLException {


		// Subtracting one here selects the same 0-based entry that a pre-decrement would select.
		cd = cData.at(parameterIndex - 1);
		if (cd.data == null) {
			return null;
		}
		switch (cd._COL_TYPE_ID) {
		case 9:
			return (java.sql.Timestamp) cd.data;


		default:
			return null;
		}
	}

	/**
	 * Hands back the entry's data as stored without consulting the type code, so its class is
	 * whatever cData holds.
	 */
	public Object getObject(int parameterIndex) 
			throws SQLException {
		cd = cData.at(parameterIndex - 1);
		return cd.data;
	}

	/**
	 * Index-based Array, Clob and Ref reads throw before any entry is fetched, so cd is left alone
	 * and wasNull still reports on the earlier getter.
	 */
	public java.sql.Array getArray(int parameterIndex) throws SQLException {
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel is not supported yet.", "IM001");
	}

	public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
		// This sets the field cd, which wasNull reports on.
		cd = cData.at(--parameterIndex);

		if (cd.data == null) {
			return null;
		}

		// Only code 30 is returned as a Blob; its stored data must already be a java.sql.Blob for
		// the cast to succeed.
		switch (cd._COL_TYPE_ID) {
		case 30:
			return (java.sql.Blob) cd.data;			
		
		default:
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Conversion TelvirelTypes","08S01", 0);
		}
	}

	public java.sql.Clob getClob(int parameterIndex)
			throws SQLException {
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel is not supported yet.", "IM001");
	}

	public java.sql.Ref getRef(int parameterIndex) throws SQLException {
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel is not supported yet.", "IM001");
	}

	/**
	 * Unlike getLong and getDouble, code 10 is not listed here, so those entries reach the error
	 * branch.
	 */
	public java.math.BigDecimal getBigDecimal(int parameterIndex)
			throws SQLException {
		// This sets the field cd, which wasNull reports on.
		cd = cData.at(--parameterIndex);
        
        if (cd.data == null) {
            return null;
        }
        
		switch (cd._COL_TYPE_ID) {
		case Types.NULL:
			return null;
		
        case Types.BIGINT:
		case Types.INTEGER:
        case Types.SMALLINT:
			// Integer codes go through longValue, so the result has scale 0: a stored 42 gives 42.
			return new java.math.BigDecimal(((Number) cd.data).longValue());
        
        case Types.CHAR:
        case Types.VARCHAR:
        	// The BigDecimal string constructor accepts forms such as "12.50" or "1E+3" but not
        	// surrounding spaces, so " 12.5" throws NumberFormatException.
        	return new java.math.BigDecimal((String) cd.data);

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
			// These codes require the stored object to already be a BigDecimal, and it is returned
			// with its own scale.
			return (java.math.BigDecimal) cd.data;

		case Types.REAL:
        case Types.DOUBLE:
			// new BigDecimal(double) keeps the exact binary value, so a stored 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625.
			return new java.math.BigDecimal(((Number) cd.data)
					.doubleValue());
		default:
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Conversion TelvirelTypes","08S01", 0);
		}
	}

	/**
	 * Errors and wasNull behave as in the one-argument form, which runs first; scaling is applied
	 * only to a non-null result.
	 */
	public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
        java.math.BigDecimal bd = this.getBigDecimal(parameterIndex);
        
        if (bd == null) {
            return null;
        }
        
        // Digits beyond the scale are rounded half even, as in TelvirelResultSet. For example,
        // 1.25 to scale 1 gives 1.2, while 1.2 to scale 3 gives 1.200.
        return bd.setScale(scale, java.math.BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * cal is not used, so the result is identical to getDate(parameterIndex).
	 */
	public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal)
			throws SQLException {
		return this.getDate(parameterIndex);
	}

	/**
	 * cal is not used, so the result is identical to getTime(parameterIndex).
	 */
	public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal)
			throws SQLException {
		return this.getTime(parameterIndex);
	}

	/**
	 * cal is not used, so the stored Timestamp comes back unadjusted.
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex,
			java.util.Calendar cal) throws SQLException {
		return this.getTimestamp(parameterIndex);
	}

	/**
	 * The type map is ignored, and the raw stored object comes back as it does from
	 * getObject(parameterIndex).
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
	 return this.getObject(parameterIndex);
	}
    
    //////////////////////////////////////// 
	// Not supported yet 
	////////////////////////////////////////
    
    public void registerOutParameter(String parameterName,int sqlType)
            throws SQLException {
        // Each by-name method below throws before touching cData or cd, with SQLState IM001 and
        // the default vendor code 0.
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support registerOutParameter by name","IM001");
    }

    public void registerOutParameter(String parameterName,int sqlType,int scale)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support registerOutParameter","IM001");
    }

    public void registerOutParameter(String parameterName,int sqlType,String typeName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support registerOutParameter","IM001");
    }

    public java.net.URL getURL(int parameterIndex)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getURL","IM001");
    }

    public void setURL(String parmName, java.net.URL val)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setURL","IM001");
    }
    /**
     * Only the by-name setters are declared here; positional setters are not overridden in this
     * class.
     */
    public void setNull(String parmName, int sqlType)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNull","IM001");
    }
    public void setBoolean(String parmName,boolean x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBoolean","IM001");
    }
    public void setByte(String parmName,byte x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setByte","IM001");
    }
    public void setShort(String parmName,short x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setShort","IM001");
    }
    public void setInt(String parmName,int x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setInt","IM001");
    }
    public void setLong(String parmName,long x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setLong","IM001");
    }
    public void setFloat(String parmName,float x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setFloat","IM001");
    }
    public void setDouble(String parmName,double x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setDouble","IM001");
    }
    public void setBigDecimal(String parmName,BigDecimal x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBigDecimal","IM001");
    }
    public void setString(String parmName,String x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setString","IM001");
    }
    public void setBytes(String parmName,byte x[])
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBytes","IM001");
    }
    public void setDate(String parmName,java.sql.Date x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setDate","IM001");
    }
    public void setTime(String parmName,java.sql.Time x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setTime","IM001");
    }
    public void setTimestamp(String parmName, Timestamp x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setTimestamp","IM001");
    }
    public void setAsciiStream(String parmName,java.io.InputStream x,int length)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setAsciiStream","IM001");
    }
    public void setBinaryStream(String parmName,java.io.InputStream x,int length)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBinaryStream","IM001");
    }
    public void setObject(String parmName,Object x, int targetSqlType, int scale)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setObject","IM001");
    }
    public void setObject(String parmName,Object x)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setObject","IM001");
    }
    public void setObject(String parmName,Object x, int targetSqlType)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setObject","IM001");
    }

    public void setCharacterStream(String parmName,Reader reader,int length)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setCharacterStream","IM001");
    }

    public void setDate(String parmName,java.sql.Date x,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setDate","IM001");
    }

    public void setTime(String parmName,java.sql.Time x,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setTime","IM001");
    }

    public void setTimestamp(String parmName,Timestamp x,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setTimestamp","IM001");
    }

    public void setNull(String parmName, int sqlType, String typeName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNull","IM001");
    }

    /**
     * By-name getters throw as well, so output values must be read by 1-based position.
     */
    public String getString(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getString","IM001");
    }

    public boolean getBoolean(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getBoolean","IM001");
    }

    public byte getByte(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  getByte","IM001");
    }

    public short getShort(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSort","IM001");
    }

    public int getInt(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getInt","IM001");
    }

    public long getLong(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getLong","IM001");
    }

    public float getFloat(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getFloat","IM001");
    }

    public double getDouble(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getDouble","IM001");
    }

    public byte[] getBytes(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getBytes","IM001");
    }

    public java.sql.Date getDate(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getDate","IM001");
    }

    public java.sql.Time getTime(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  getTime","IM001");
    }

    public Timestamp getTimestamp(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public Object getObject(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getObject","IM001");
    }

    public java.math.BigDecimal getBigDecimal(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support BigDecemal","IM001");
    }

    public Object getObject(String parameterName,Map map)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public Ref getRef(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getRef","IM001");
    }

    public java.sql.Blob getBlob(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getBlob","IM001");
    }

    public java.sql.Clob getClob(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getClob","IM001");
    }

    public java.sql.Array getArray(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public java.sql.Date getDate(String parameterName,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public java.sql.Time getTime(String parameterName,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public Timestamp getTimestamp(String parameterName,java.util.Calendar cal)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support","IM001");
    }

    public java.net.URL getURL(String parameterName)
            throws SQLException {
    	throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getURL","IM001");
    }

    // JDBC 4 methods: not supported
    public RowId getRowId(int parameterIndex) throws SQLException {
        // These JDBC 4 methods throw IM001 in both their index and name forms, so getRowId,
        // getNString and getCharacterStream fail even by index.
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getRowId", "IM001");
    }
    public RowId getRowId(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getRowId", "IM001");
    }
    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setRowId", "IM001");
    }
    public void setNString(String parameterName, String value) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNString", "IM001");
    }
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }
    public void setNClob(String parameterName, NClob value) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClob", "IM001");
    }
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBlob", "IM001");
    }
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNClob", "IM001");
    }
    public NClob getNClob(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNClob", "IM001");
    }
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setSQLXML", "IM001");
    }
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }
    public String getNString(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNString", "IM001");
    }
    public String getNString(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNString", "IM001");
    }
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getCharacterStream", "IM001");
    }
    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getCharacterStream", "IM001");
    }
    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBlob", "IM001");
    }
    public void setClob(String parameterName, Clob x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClob", "IM001");
    }
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }
    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClob", "IM001");
    }
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBlob", "IM001");
    }
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
    /**
     * The typed getObject throws even for an index, while getObject(int) returns the stored data,
     * so a caller wanting a specific class must cast that result.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getObject", "IM001");
    }
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getObject", "IM001");
    }
}
