/*
 * Implements the JDBC prepared-statement interface for this driver by collecting bound parameter
 * values into rows and handing the statement to the connection for preparation and execution. Each
 * setter first points cd at a slot of the current row cData through validateIndex, converts the
 * Java value to a driver type code, and ORs the result of cd.set into isMetaChange. Rows wait in
 * bind_ins_forbatch: addBatch and every execute variant append the current row, and getBatchRow
 * and getRowsCount expose that queue, while update counts are read back with the inherited
 * remove(0). The statement id taken at construction is returned to the connection when
 * construction fails or when close runs. Calendar variants, stream variants with long lengths, and
 * the Array, Ref, URL and N-type setters throw SQLException.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * ---------------------------------------------------
 * Description: PreparedStatement Implementation Class
 * ---------------------------------------------------
 */
public class TelvirelPreparedStatement extends TelvirelStatement implements PreparedStatement
{
	// batch operation : insert, update, delete...
	protected ArrayList bind_ins_forbatch = new ArrayList();
	/**
	 * Slot of cData chosen by the last validateIndex call; every cd.set writes through it, so a
	 * setter that skips validateIndex would overwrite whichever slot was selected before.
	 */
	ColumnData cd = null;
	/**
	 * Row the setters fill. It is null until setParamsCount or addBatch creates one, and the queue
	 * stores this same object, which is why addBatch must replace it after queueing.
	 */
	ColumnDataRow cData = null;

	protected int estmateBufSize = 0;	// array insert buffer size

    /**
     * Starts true and is set true again by clearParameters, while setters only OR the result of
     * cd.set into it, so nothing shown here turns it back to false.
     */
    boolean isMetaChange = true;
	protected int paramsCount = 0;
    String sqlStmt = null;
    /**
     * Created on first use by getTableMetaData and reused after that.
     */
    private TableMetaData tMetaData = null;

	/**
	 * The Constructor
	 *  - Gen PreparedStatement Statement
	 */
	TelvirelPreparedStatement(TelvirelConnection c, String sql) 
                                throws SQLException {
		super(c);
		// The trimmed text is kept in sqlStmt.
		sqlStmt = sql.trim();
		paramsCount = parseParamsCount();
		try
		{
			// setPrepareStatement returning 1 marks a query; any other value leaves isSelect
			// false, and executeQuery then refuses to run.
			isSelect = (1 == ispConn.setPrepareStatement(this));
		}
		catch (SQLException e)
		{
			// The id is returned before rethrowing because a constructor that throws hands no
			// object to the caller, so close could never release it.
			ispConn.returnStatementId(currentStatementId);
			throw e;
		}
	}
	
	/**
	 * The Constructor
	 *  - Gen PreparedStatement Statement
	 */
	TelvirelPreparedStatement(TelvirelConnection c, String sql, int resultSetType, 
	                          int resultSetConcurrency) throws SQLException {
        super(c, resultSetType, resultSetConcurrency);
		// This constructor does not count parameters, so paramsCount keeps its initial 0 unless
		// setParamsCount changes it, and until then addBatch throws and getRowsCount reports 0.
		sqlStmt = sql.trim();
		try
		{
			isSelect = (1 == ispConn.setPrepareStatement(this));
		}
		catch (SQLException e)
		{
			ispConn.returnStatementId(currentStatementId);
			throw e;
		}
	}

	/**
	 * Add SQL statement to a batch
	 */
	public void addBatch() throws SQLException
	{
		// A statement without parameters cannot queue rows, since every queued row is a
		// ColumnDataRow sized by paramsCount.
		if(paramsCount == 0) {
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:Yuor can't use Batch for 0 parametr cout .",
					"IM001");
		}

		// The row object itself is queued, not a copy, so a fresh row has to replace cData;
		// otherwise the next setter calls would change the row already in the batch.
		bind_ins_forbatch.add(cData);
		cData = new ColumnDataRow(paramsCount, ispConn.getCharSetCode());
	}

	/**
	 * Clear the SQL parameters and results
	 */
	public void cancel() throws SQLException
	{
		// Runs at the start of every execute variant, so a new execution always begins by clearing
		// the previous one.
		super.clear();
		// The old result set is closed, but cRS is first replaced with its clone, so cRS is not
		// left null and getMetaData can still reach it.
		if (cRS != null) {
			TelvirelResultSet rs = cRS;
			cRS = (TelvirelResultSet)rs.clone();
			rs.close();
		}
	}

	/**
	 * Empty this statement's current list of SQL commands
	 */
	public void clearBatch() throws SQLException
	{
		// Queued parameter rows are dropped before the inherited batch state is cleared.
		bind_ins_forbatch.clear();
		super.clearBatch();
	}

	/**
	 * Clear this Statement's current set of parameters
	 */
	public void clearParameters() throws SQLException
	{
        // Forces isMetaChange on, so the next execution sees the parameter description as changed.
        isMetaChange = true;
		// Walks the slots from last to first, nulling only their data, so the types set earlier
		// stay in place; afterwards cd is left on slot 0 when the row has any slots.
		for (int ind = cData.size(); ind > 0; ind--)
		{
			cd = cData.at(ind -1);
			cd.data = null;
		}
	}

	/**
	 * Release this Statemen's resources immediately
	 */
	public void close() throws SQLException
	{
		// A second close returns at once, so the statement id is handed back only once.
		if (state == STMT_STATE_CLOSE)
			return;
		if (state != STMT_STATE_CLOSE)
		{
			if (ispConn != null)
			{
				// The close request to the connection runs before the id is returned to its pool,
				// and both happen before the inherited close changes state.
				ispConn.closeStatament(currentStatementId, 1799637316);
				ispConn.returnStatementId(currentStatementId);
			}
			super.close();
		}
	}

	/**
	 * Execute a prepared SQL statement of any kind
	 */
	public boolean execute() throws SQLException
	{
		cancel();
		// The current row joins the queue so execPrepareStatement sees it as one more row after
		// any rows queued by addBatch.
		bind_ins_forbatch.add(cData);
		// EXECUTE_OK means no result set and 1 means a result set in cRS; any other code falls
		// through to the error below.
		switch(ispConn.execPrepareStatement(this))
		{
			case EXECUTE_OK : return false;
			case 1 : return true;
		}
		// On failure the queue is emptied so rows from the failed run are not sent again with the
		// next execution.
		bind_ins_forbatch.clear();
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Invalid Execution", "HY000");
	}

	/**
	 * Execute a prepared SQL Array Batch Statement of any kind
	 */
	public int[] executeBatch() throws SQLException
	{
		cancel();
		// Unlike execute, no current row is appended; only rows queued by addBatch are run, so
		// executeBatch with none queued returns an empty array without calling the connection.
		int size = bind_ins_forbatch.size();
		int[] counts = new int[size];
		if (size == 0)
		{
			return counts;
		}
		if (ispConn.execPrepareStatement(this) != EXECUTE_OK)
		{
			clearBatch();
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:Invalid executeBatch", "HY000");
		}
		// One count is taken per queued row, in queue order; with three rows queued, three Integer
		// values are removed from the front of the inherited store into counts[0..2].
		for (int i = 0; i < size; i++) {
			counts[i] = ((Integer)remove(0)).intValue();
		}
		// The batch is cleared after a successful run as well, so the next addBatch starts a new
		// batch.
		clearBatch();
		return counts;
	}

	/**
	 * Execute a prepared SQL query
	 */
	public synchronized ResultSet executeQuery() throws SQLException
	{
		// Only statements the connection marked as queries in the constructor get past this check.
		if (!isSelect)
		{
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:It's not a SQL SELECT statement",
					"HY000");
		}

		cancel();
		bind_ins_forbatch.add(cData);
		// The execution status is not checked here; the caller gets whatever cRS holds afterwards.
		ispConn.execPrepareStatement(this);
		
		return cRS;
	}

	/**
	 * Execute a statement prepared by method prepareStatement(...)
	 */
	public int executeUpdate() throws SQLException
	{
		cancel();
		bind_ins_forbatch.add(cData);
		if (ispConn.execPrepareStatement(this) != EXECUTE_OK)
		{
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:Query must be a SQL INSERT, UPDATE , DELETE or SQL DDL",
					"HY000");
		}
		// Takes the first value in the inherited store as the update count, and 0 when the store
		// is empty.
		return size() > 0 ? ((Integer)remove(0)).intValue() : 0;
	}

	/**
	 * When collected by Gc, if it is not closed, it is closed automatically.
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			// Exceptions from close are swallowed so the inherited finalize still runs.
			close();
		}
		catch (Exception e) { }
		super.finalize();
	}

	/**
	 * Moves the head of the queue into cData and returns it; when the queue is empty the current
	 * cData is returned unchanged. Example: after two addBatch calls the first call returns row
	 * one, the second returns row two, and a third call returns row two again.
	 */
	ColumnDataRow getBatchRow()
	{
		if (bind_ins_forbatch.size() > 0)
		{
			cData = (ColumnDataRow)bind_ins_forbatch.remove(0);
		}
		return cData;
	}

	public int getEstmateBufSize()
	{
		return estmateBufSize;
	}

	/**
	 * Returns the head of the queue, the oldest row, without removing it; ArrayList.get throws
	 * IndexOutOfBoundsException when nothing is queued.
	 */
	ColumnDataRow getLastBindRow()
	{
		return (ColumnDataRow)bind_ins_forbatch.get(0);
	}

	/**
	 * Get the number, types and properties of a PreparedStatement
	 * columns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		// Metadata exists only after an execution has produced cRS.
		if (cRS != null)
			return cRS.getMetaData();
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Telvirel not supported that before execute.",
				"IM001");
	}

	/**
	 * Get the class name of a parameter type
	 */
	public String getParameterClassName(int param) throws SQLException
	{
		// JDBC numbers parameters from 1 while the row slots start at 0, so parameter 1 maps to
		// slot 0; the other per-parameter getters below convert the index the same way.
		return cData.getParameterClassName(param -1);
	}

	/**
	 * Get the number of parameter in PreparedStatement
	 */
	public int getParameterCount() throws SQLException
	{
		return paramsCount;
	}

	/**
	 * Get the ParameterMetaData from PreparedStatement
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Telvirel does not support getParameterMetaData()",
				"IM001");
	}

	/**
	 * Get the designated parameter's mode
	 */
	public int getParameterMode(int param) throws SQLException
	{
		return cData.getParameterMode(param -1);
	}

	/**
	 * Get the designated parameter's SQL type
	 */
	public int getParameterType(int param) throws SQLException
	{
		return cData.getParameterType(param -1);
	}

	/**
	 * Get the designated parameter's database-specific type name
	 */
	public String getParameterTypeName(int param) throws SQLException
	{
		return cData.getParameterTypeName(param -1);
	}

	public short getParamsCount()
	{
		return (short)paramsCount;
	}

	/**
	 * Get the designated parameter's number of decimal digits
	 */
	public int getPrecision(int param)
        throws SQLException
	{
		return cData.getPrecision(param -1);
	}

	/**
	 * Rows queued for the connection; a statement without parameters reports 0 even when the queue
	 * is not empty.
	 */
	int getRowsCount()
	{
		if (paramsCount == 0)
			return 0;
		return bind_ins_forbatch.size();
	}

	/**
	 * Get the designated parameter's number of digits to right of
	 * the decimal point
	 */
	public int getScale(int param) throws SQLException
	{
		return cData.getScale(param -1);
	}

	/**
	 * The instance is created once and only grown through ensureSize on later calls, so every
	 * caller shares the same metadata object.
	 */
	TableMetaData getTableMetaData(int count)
	{
		if (tMetaData == null)
		{
			tMetaData = new TableMetaData(count);
		}
		else
		{
			tMetaData.ensureSize(count);
		}
		return tMetaData;
	}

	/* 
	 * Retrieves whether null values are allowed in the designated parameter.
	 */
	public int isNullable(int param) throws SQLException
	{
		return cData.isNullable(param -1);
	}

	public boolean isSigned(int param) throws SQLException
	{
		return cData.isSigned(param -1);
	}

	private int parseParamsCount()
	{
		int ret = 0;
		for (int i = 0; i > 0; ret++)
		{
			i = sqlStmt.indexOf("?", ++i);
		}
		return ret;
	}

	void returnResultSetId(int id)
		throws SQLException
	{
	}

	/**
	 * Unsupported data type : Array
	 */
	public void setArray(int idx, Array x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported DataType : Array", "07006");
	}

	public void setAsciiStream(int idx, InputStream in, int len) 
        throws SQLException {
		validateIndex(idx);
		try
		{
			// Reads len bytes, or up to the end of the stream when it holds fewer, e.g. len 100
			// on a 40-byte stream gives a 40-byte array.
			byte[] data = in.readNBytes(len);
			// Stored with type code 20001, the same code setBytes uses, so ASCII stream data
			// reaches the connection as plain bytes.
			isMetaChange |= cd.set(data, 20001);
		}
		catch (IOException e)
		{
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $" + " ERROR:"
					+ e.getMessage());
		}
	}

	public void setBigDecimal(int idx, BigDecimal d) throws SQLException
	{
		validateIndex(idx);
        // Sent as text under CHAR; new BigDecimal("12.50") is stored as "12.50", and null stays
        // null.
        isMetaChange = isMetaChange | cd.set(d == null ? null : d.toString(), Types.CHAR);
	}

	public void setBinaryStream(int idx, InputStream in, int len) throws SQLException
	{
		validateIndex(idx);
		try
		{
			byte[] data = in.readNBytes(len);
            isMetaChange = isMetaChange | cd.set(data, Types.BLOB);
		}
		catch (IOException e)
		{
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:" + e.getMessage());
		}
	}

	/**
	 * UDT : BLOB -> byte[]
	 */
	public void setBlob(int idx, java.sql.Blob x) throws SQLException
	{
		validateIndex(idx);
		// Blob positions start at 1, so getBytes(1, length) copies the whole value into memory;
		// the long length is narrowed to int.
		byte[] b = (x == null) ? null : x.getBytes(1, (int)x.length());
        isMetaChange = isMetaChange | cd.set(b, Types.BLOB);
	}

	public void setBoolean(int idx, boolean b) throws SQLException
	{
		validateIndex(idx);
		// Booleans are sent as the one-character strings "1" or "0" under CHAR.
		if (b)
		{
			isMetaChange = isMetaChange | cd.set("1", Types.CHAR);
		}
		else
		{
			isMetaChange = isMetaChange | cd.set("0", Types.CHAR);
		}
	}

	public void setByte(int idx, byte b) throws SQLException
	{
		validateIndex(idx);
        // The byte is widened to a Short and sent as SMALLINT, the same form setShort uses.
        isMetaChange = isMetaChange | cd.set(new Short(b), Types.SMALLINT);
	}

	public void setBytes(int idx, byte[] data) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(data, 20001);
	}

	// Reader -> VARCHAR
	public void setCharacterStream(int idx, Reader in, int len) throws SQLException
	{
		validateIndex(idx);
		// The buffer is sized by len before reading, so a negative len throws
		// NegativeArraySizeException.
		char[] str = new char[len];
		try
		{
			// Reads until len chars or the end of the stream, whichever comes first.
			int size = 0, n;
			while (size < len && (n = in.read(str, size, len - size)) > 0) size += n;
			String s = new String(str, 0, size);
			// Stored as VARCHAR, while setString uses CHAR for the same kind of value.
			isMetaChange = isMetaChange | cd.set(s, Types.VARCHAR);
		}
		catch (IOException e)
		{
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
					+ " ERROR:" + e.getMessage());
		}
	}

	/* 
	 * Unsupported data type : CLOB
	 */
	public void setClob(int idx, Clob x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported Method : setClob", "IM001");
	}

	public void setDate(int idx, Date d) throws SQLException
	{
		validateIndex(idx);
		// Dates are widened to Timestamp with type code 9, the code setTime and setTimestamp also
		// use, so all three reach cd.set in the same form.
		isMetaChange = isMetaChange |cd.set(d == null ? null : new Timestamp(d.getTime()), 9);
	}

	public void setDate(int idx, Date d, Calendar cal) throws SQLException
	{
		// validateIndex still repositions cd before the unsupported-method exception.
		validateIndex(idx);
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported Method with parametr Calendar", "IM001");
	}

	public void setDouble(int idx, double d) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(new Double(d), Types.DOUBLE);
	}

	public void setEstmateBufSize(int estmateBufSize)
	{
		this.estmateBufSize = estmateBufSize;
	}

	public void setFloat(int idx, float f) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(new Float(f), Types.REAL);
	}

	public void setInt(int idx, int x) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(new Integer(x), Types.INTEGER);
	}

	public void setLong(int idx, long l) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(new Long(l), Types.BIGINT);
	}

	public void setNull(int idx, int type) throws SQLException
	{
		validateIndex(idx);
		// BINARY, NUMERIC, DECIMAL and code 20002 are stored under Types.NULL; any other type is
		// kept as given with a null value.
		switch (type)
		{
			case Types.BINARY :
			case Types.NUMERIC :
			case Types.DECIMAL :
			case 20002 :
				isMetaChange = isMetaChange | cd.set(null, Types.NULL);
				break;
			default :
				isMetaChange = isMetaChange | cd.set(null, type);
		}
	}

	public void setNull(int idx, int type, String tname)
        throws SQLException
	{
		validateIndex(idx);
		// The type name is ignored, so this behaves exactly like the two-argument setNull.
		setNull(idx, type);
	}

	public void setObject(int idx, Object ob)
        throws SQLException
	{
		validateIndex(idx);
		// Chooses the target type from the runtime class of the value. Any class not listed goes
		// to the BINARY branch below, which accepts only byte[], Blob or String; those three are
		// caught earlier, so a Boolean, for example, ends in the IM001 conversion exception.
		if (ob == null) {
			setObject(idx, ob, Types.NULL);
		} else if (ob instanceof StringBuffer) {
			setString(idx, ob.toString());
		} else if (ob instanceof Short) {	
			setObject(idx, ob, Types.SMALLINT);
		} else if (ob instanceof Integer) {
			setObject(idx, ob, Types.INTEGER);
		} else if (ob instanceof Long) {
			setObject(idx, ob, Types.BIGINT);
		} else if (ob instanceof Float) {
			setObject(idx, ob, Types.REAL);
		} else if (ob instanceof Double) {
			setObject(idx, ob, Types.DOUBLE);
		} else if (ob instanceof byte[]) {
			setBytes(idx, (byte[])ob);
		} else if (ob instanceof java.sql.Blob) {
			setBlob(idx, (java.sql.Blob)ob);
		} else if (ob instanceof BigDecimal) {
			setBigDecimal(idx, (BigDecimal)ob);
		} else if (ob instanceof Geometry) {
			setObject(idx, ob, 10003);
		} else if (ob instanceof Date) {
			setDate(idx, (Date)ob);
		} else if (ob instanceof Time) {
			setTime(idx, (Time)ob);
		} else if (ob instanceof Timestamp) {
			setTimestamp(idx, (Timestamp)ob);
		} else if (ob instanceof String) {
			setString(idx, ob.toString());
		} else {
			// Unknow Type
			setObject(idx, ob, Types.BINARY);
		}
	}

	public void setObject(int idx, Object o, int type)
		throws SQLException
	{
		setObject(idx, o, type, 0);
	}

	public void setObject(int idx, Object o, int type, int scale)
		throws SQLException
	{
		validateIndex(idx);
		// A null value skips conversion and is stored with the requested type and scale.
		if (o == null) {
			isMetaChange = isMetaChange |cd.set(o, type, scale);
			return;
		}
		// Each group either converts o to the form cd.set expects and breaks, or throws; every
		// branch ends by storing o with type and scale.
		switch (type)
		{
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY :
			case Types.BLOB :
			case 20002 :
				if (o instanceof byte[]) {
					break;
				} 
				if (o instanceof java.sql.Blob) {
					o = ((java.sql.Blob)o).getBytes(1, (int)((java.sql.Blob)o).length());
					break;
				} 
				if (o instanceof String) {
					// String.getBytes uses the platform default charset.
					o = ((String)o).getBytes();
					break;
				}
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
						+ " ERROR:Telvirel not support that convertion",
						"IM001", 0);
			case Types.BIGINT :
			case Types.TINYINT :
			case Types.SMALLINT :
			case Types.INTEGER :
				if (o instanceof Number) {
					break;
				}
				if (o instanceof String) {
					// Numeric strings are parsed with Long; a non-numeric string throws
					// NumberFormatException, not SQLException. Numbers pass through without
					// narrowing.
					o = new Long((String)o);
					break;
				}
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
						+ " ERROR:Telvirel not support that convertion",
						"IM001", 0);
			case Types.FLOAT :
			case Types.DOUBLE :
			case Types.REAL :
				if (o instanceof Number) {
					break;
				}
				if (o instanceof String) {
					// Strings are parsed as Double, for example "2.5" becomes 2.5.
					o = new Double((String)o);
					break;
				}
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
						+ " ERROR:Telvirel not support that convertion",
						"IM001", 0);
			case Types.TIME :
			case Types.TIMESTAMP :
			case Types.DATE :
				if (o instanceof Timestamp) {
					break;
				}
				// Any other java.util.Date, including java.sql.Date and Time, becomes a Timestamp
				// holding the same milliseconds.
				if (o instanceof java.util.Date) {
					o = new Timestamp(((java.util.Date)o).getTime());
					break;
				}
				if (o instanceof String) {
					// Strings are padded to a full timestamp before parsing: a DATE "x" becomes "x
					// 00:00:00" and a TIME "12:30:00" becomes "0001-01-01 12:30:00".
					switch(type) {
						case Types.DATE : 
							// Date only: append midnight
							o = o + " 00:00:00";
							break;
						case Types.TIME : 
							// Time only: prepend a placeholder date
							o = "0001-01-01 " + o;
							break;
						default :
							break;
					}
				} else {
					throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
							+ " ERROR:Telvirel not support that convertion",
							"IM001", 0);
				}
				// TIMESTAMP_FORMAT is tried first and TIMESTAMP_FORMAT1 second; if both fail the
				// error uses SQLState 08S01. Every path here breaks or throws, so control never
				// reaches the CHAR case.
				try {
					o = new Timestamp(Constants.TIMESTAMP_FORMAT.parse((String)o).getTime());
					break;
				} catch (ParseException e) {
					try
					{
						o = new Timestamp(Constants.TIMESTAMP_FORMAT1.parse((String)o).getTime());
						break;
					}
					catch (ParseException pe)
					{
						throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
								+ " ERROR:Current String TIMESTAMP format FAULT", "08S01", 0);
					}
				}
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
				if (o instanceof String) {
					break;
				}
				// Any non-string value is stored as its toString text.
				o = o.toString();
				break;
			case Types.DECIMAL :
			case Types.NUMERIC :
				// Decimal values are rewritten to CHAR text, so the stored type is CHAR, not the
				// requested one.
				type = Types.CHAR;
				if (o instanceof Number) {
					o = o.toString();
					break;
				}
				if (o instanceof String) {
					break;
				}
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
						+ " ERROR:Telvirel not support that convertion",
						"IM001", 0);
			// A non-Geometry value falls through to the default exception.
			case 10003 :
				if (o instanceof Geometry) {
					break;
				}
			default :
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
						+ " ERROR:Telvirel not support that convertion",
						"IM001", 0);
		}
        // Reached only after the switch has left o in the form that matches the final type.
        isMetaChange = isMetaChange | cd.set(o, type, scale);
	}

	/**
	 * The importance :
     * paramsCount하고 cData의 값이 일치해야 한다.
	 */
	public void setParamsCount(int count) throws SQLException
	{
		paramsCount = count;
		// Building a new row drops any values already bound, so this must run before the setters,
		// and the new row's size always matches paramsCount.
		cData = new ColumnDataRow(paramsCount, ispConn.getCharSetCode());
	}
	
	/**
	 * Unsupported features : UDT - REF data type
	 */
	public void setRef(int idx, Ref x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported Method : setRef", "IM001");
	}

	public void setShort(int idx, short s) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(new Short(s), Types.SMALLINT);
	}

	public void setString(int idx, String str)
		throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(str, Types.CHAR);
	}

	public void setTime(int idx, Time t) throws SQLException
	{
		validateIndex(idx);
		isMetaChange = isMetaChange | cd.set(t == null ? null : new Timestamp(t.getTime()), 9);
	}

	public void setTime(int idx, Time t, Calendar cal) throws SQLException
	{
		validateIndex(idx);
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported Method with parametr Calendar", "IM001");
	}

	public void setTimestamp(int idx, Timestamp t)
		throws SQLException
	{
		validateIndex(idx);
		// Passed through unchanged with the same code 9 that setDate and setTime use.
		isMetaChange = isMetaChange | cd.set(t, 9);
	}

	public void setTimestamp(int idx, Timestamp t, Calendar cal)
		throws SQLException
	{
		validateIndex(idx);
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported Method with parametr Calendar", "IM001");
	}

	public void setUnicodeStream(int idx, InputStream in, int length)
		throws SQLException
	{
		// Uses SQLState 07006, as setArray does, while most other unsupported methods here use
		// IM001.
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Unsupported depricate function", "07006");
	}

	public void setURL(int parameterIndex, URL x)
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $"
				+ " ERROR:Telvirel does not support setURL", "IM001");
	}

	private void validateIndex(int ind) throws SQLException
	{
		// Only selects the slot, converting the 1-based index to a 0-based one; any range check is
		// left to ColumnDataRow.at.
		cd = cData.at(ind -1);
	}

	// JDBC 4 methods: not supported
	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setRowId", "IM001");
	}
	public void setNString(int parameterIndex, String value) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNString", "IM001");
	}
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
	}
	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
	}
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClob", "IM001");
	}
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBlob", "IM001");
	}
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
	}
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setSQLXML", "IM001");
	}
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
	}
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
	}
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
	}
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
	}
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
	}
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
	}
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
	}
	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClob", "IM001");
	}
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setBlob", "IM001");
	}
	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNClob", "IM001");
	}
}
