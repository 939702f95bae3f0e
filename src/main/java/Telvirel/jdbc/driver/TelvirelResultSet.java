/*
 * Holds the rows of one query result in a list and serves them through the JDBC ResultSet
 * interface, converting each stored column value to the type a getter asks for. A statement-backed
 * set takes a result-set id from its statement and registers with it; next(), last(), afterLast()
 * and absolute() call the connection's execFetch with this object whenever they need rows beyond
 * the buffer and fetchComplete is still false. A forward-only cursor empties the buffer before
 * each fetch, so only the latest batch is held, while scrollable types keep every row and can move
 * with absolute(), relative(), previous(), first() and last(). Column getters read the current row
 * with 1-based indexes and choose a conversion by the column type from TableMetaData, so a row
 * must be current and metadata set before any getter runs. setFetchComplete() and close() move the
 * state, and close() asks the connection to close the cursor only while fetching is still in
 * progress.
 */
package Telvirel.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Read-only result set that buffers fetched rows in itself as a list of TelvirelRow. pos is a
 * 0-based index into that buffer: -1 before the first row, size() after the last; row holds the
 * element at pos. Every update, insert and delete method throws.
 */
public class TelvirelResultSet extends ArrayList implements ResultSet
{
    /**
     * Lifecycle values for state: the no-argument constructor leaves CLOSE, the statement
     * constructor sets ALLOC, setFetchComplete sets PROCEED or COMPLETE, and close() always ends
     * at CLOSE.
     */
    static final int RS_STATE_CLOSE        = -1;
    static final int RS_STATE_ALLOC        = 0;
    static final int RS_STATE_PREPARED    = 1;
    static final int RS_STATE_PROCEED        = 2;
    static final int RS_STATE_COMPLETE        = 4;

    /**
     * Class-wide counter behind sid; it is only ever incremented here, never reset.
     */
    static int seqId = 0;

    /**
     * Null for a set built with the no-argument constructor; every fetch and the server-side close
     * in close() go through it, so those paths need a statement-backed instance.
     */
    private TelvirelConnection        conn = null;
    /**
     * Stays false while more rows may still be fetched; next() and loadAllRecord() call execFetch
     * only while it is false, and close() forces it true so no fetch can follow a close.
     */
    private boolean            fetchComplete = false;
    /**
     * Copied from the statement at construction; setFetchSize replaces it and getFetchSize reports
     * it.
     */
    private int                fetchSize = 0;
    /**
     * Plan text held for callers through setExplainPlan and getExplainPlan; close() drops it.
     */
    private String            mExplainPlan = null;
    private int                pos = -1;
    /**
     * Fixed at construction from the statement; TYPE_FORWARD_ONLY makes absolute() return false,
     * skips the fetch-all in last() and afterLast(), and makes next() discard each batch before
     * fetching the next one.
     */
    int                resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private TelvirelRow            row = null;
    /**
     * Each new instance pre-increments the shared seqId, so sids run 1, 2, 3 in creation order.
     */
    int                sid = ++seqId;
    /**
     * Moves through the RS_STATE values; close() tests for PROCEED to decide whether the
     * connection must be told to close the cursor.
     */
    protected int                state = RS_STATE_CLOSE;
    /**
     * Result-set id handed out by the statement; it tags every execFetch and the connection close,
     * and goes back to the statement through returnResultSetId when fetching completes or the set
     * is closed.
     */
    private int                statementId = 0;
    private TelvirelStatement    stmt = null;
    /**
     * Column count, names and types used by every getter, by findColumn and by each fetch; the
     * methods dereference it directly, so it must be set before any column is read or fetched.
     */
    private TableMetaData        tMetaData = null;
    /**
     * Head of the warning chain; addWarning appends to its end and clearWarnings drops the whole
     * chain at once.
     */
    private SQLWarning        warnings = null;

    /**
     * Leaves stmt, conn and statementId unset and state at CLOSE, so this instance can't fetch;
     * its rows and metadata come only from addRow and setTableMetaData, and getMetaData reports
     * the TYPEINFO catalog for it.
     */
    TelvirelResultSet()            throws SQLException
    {
    }
    /**
     * Runs the statement setup first, then takes the column metadata for count columns from the
     * prepared statement, so the set can be read without a separate setTableMetaData call.
     */
    TelvirelResultSet(TelvirelPreparedStatement stmt, int count)
                                                    throws SQLException{
        this(stmt);
        this.tMetaData = stmt.getTableMetaData(count);
    }
    /**
     * Copies type, fetch size and a fresh result-set id from the statement and marks the set
     * ALLOC; registering with the statement comes last, once every field is filled.
     */
    TelvirelResultSet(TelvirelStatement stmt)
                                                    throws SQLException
    {
        this.resultSetType = stmt.resultSetType;
        this.stmt = stmt;
        this.conn = (TelvirelConnection)stmt.getConnection();
        this.statementId = stmt.getResultSetId();
        this.fetchSize = stmt.getFetchSize();
        this.state = RS_STATE_ALLOC;

        this.stmt.addResultSet(this);
    }

    /**
     * Takes a 1-based row number. Forward-only sets return false without moving. For a scrollable
     * set with 5 rows, all fetched, absolute(5) sets pos to 4 and row to the fifth row, while
     * absolute(6), absolute(0) and any negative number return false and leave pos and row as they
     * were.
     */
    public boolean absolute(int idx) throws SQLException{
        if(resultSetType == TYPE_FORWARD_ONLY){
            return false;
        }else{
            // A target past the buffered rows first fetches all remaining rows from the server.
            if(idx > this.size() ){
                loadAllRecord();
            }

            if ( (idx <= this.size()) && (idx > 0)) {
                // Converts the 1-based target to the 0-based buffer index before reading the row.
                pos = idx - 1;
                row = (TelvirelRow)super.get(pos);
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a fresh empty result set on the same statement rather than copying the list: it gets
     * a new sid and result-set id, registers with the statement again, and shares this object's
     * TableMetaData reference. No rows, position or warnings carry over, and null is returned if
     * the statement constructor throws.
     */
    public Object clone(){
    		
        TelvirelResultSet ret = null;
        try
        {
            ret = this.stmt == null ? new TelvirelResultSet() : new TelvirelResultSet(this.stmt);
            ret.setTableMetaData(this.tMetaData);
        }
        catch (SQLException e)
        {
            return null;
        }
        return ret;
    }

    /**
     * Appends to the end of the buffer without touching pos or row; next() relies on newly fetched
     * rows landing after the last buffered one.
     */
    void addRow(TelvirelRow row){
        super.add(row);
    }
    /**
     * SQLWarning.setNextWarning walks to the end of the chain, so repeated calls keep warnings in
     * the order they arrived.
     */
    void addWarning(SQLWarning warn){
        if(warnings!=null)
            warnings.setNextWarning(warn);
        else
            warnings = warn;
    }
    /**
     * Same chaining as the SQLWarning overload, wrapping the text in a new SQLWarning that carries
     * no SQLState.
     */
    void addWarning(String warn){
        if(warnings!=null)
            warnings.setNextWarning(new SQLWarning(warn));
        else
            warnings = new SQLWarning(warn);
    }

    /**
     * A scrollable set first fetches the rows not fetched yet, as last() does.
     */
    public void afterLast() throws SQLException{
        if(resultSetType != TYPE_FORWARD_ONLY) loadAllRecord();
        // pos equal to size() is the after-last position that isAfterLast() and getRow() test for.
        pos = this.size();
        row = null;
    }
    /**
     * Only resets the cursor and fetches nothing; on a forward-only set the buffer may hold just
     * the latest batch, so the following next() starts from that batch's first row.
     */
    public void beforeFirst() throws SQLException{
        pos = -1;
        row = null;
    }
    
    public void cancelRowUpdates() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support cancelRowUpdates() method", "IM001");
    }



    /**
     * Empties the buffer and resets pos to -1; close() calls it, and next() calls it on a
     * forward-only set before each fetch.
     */
    public void cleanRowSet(){
        pos = -1;
        super.clear();
    }

    public void clearWarnings() throws SQLException{
        warnings = null;
    }

    /**
     * Runs in two steps: while fetching is still in progress (PROCEED) the connection is told to
     * close the cursor and the state drops to ALLOC, then any state other than CLOSE hands the id
     * back to the statement and becomes CLOSE. A second call finds CLOSE and only repeats the flag
     * and buffer clearing.
     */
    public void close() throws SQLException{
    	
    	mExplainPlan	= null;
    	
        if ( state == RS_STATE_PROCEED ) {
            conn.closeStatament(statementId, 1799571780);
            // Dropping to ALLOC lets the common close block below run for this case too.
            state = RS_STATE_ALLOC;
        }

        if ( state != RS_STATE_CLOSE ) {
            state = RS_STATE_CLOSE;

            if ( stmt != null ) {
                stmt.returnResultSetId ( statementId );
            }
        }

        // Forcing the flag true means next() and loadAllRecord() make no further execFetch calls
        // on a closed set.
        this.fetchComplete = true;

        cleanRowSet();

    }

    public void deleteRow() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }

    /**
     * Closes a set that was never closed explicitly, but only while statementId is non-negative;
     * any exception from close() is swallowed so finalization still reaches super.finalize().
     */
    protected void finalize()
                            throws Throwable
    {
        try{
            if (statementId >= 0){
                this.close();
            }
        }
        catch (Exception e) {
        }
        super.finalize();
    }


    /**
     * Looks the name up in TableMetaData, where -1 means no match; the returned index is passed
     * straight to the index getters, which subtract one to read the row.
     */
    public int findColumn(String columnName) throws SQLException{
        int idx = tMetaData.findColumn(columnName);
        if ( idx == -1 ) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Column " + columnName + " not exist");
        }
        return idx;
    }

    /**
     * Same as absolute(1): false on a forward-only set or when no row exists.
     */
    public boolean first() throws SQLException{
            return absolute(1);
    }

    public Array getArray(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }
    public Array getArray(String columnName) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }
    /**
     * Only column types 30 and 20001 are accepted, a narrower set than getBytes and getBlob, which
     * also take 20002; the stream reads the stored byte array itself. A NULL value returns null
     * before the type is checked, so a NULL in any column type gives null rather than an error.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException{
        InputStream is;
        Object obj = this.row.get(columnIndex-1);
        if(obj == null) return null;
        switch(this.tMetaData.getColumnType(columnIndex)){
        case 30:
        case 20001:
            is = new ByteArrayInputStream((byte[])this.row.get(columnIndex-1));
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel support only for Blob and HSS_BYTES", "IM001");
        }
        return is;
    }
    public InputStream getAsciiStream(String cname) throws SQLException{
        return getAsciiStream(this.findColumn(cname));
    }


    /**
     * Converts by column type: DECIMAL, NUMERIC and FLOAT values must already be stored as
     * BigDecimal and are returned as is; the other numeric types pass through double, so new
     * BigDecimal keeps that double's exact binary value, e.g. a stored 7 gives 7; CHAR and VARCHAR
     * are trimmed and parsed, so " 12.50 " gives 12.50. NULL gives null, and unparsable text
     * throws NumberFormatException.
     */
    public BigDecimal getBigDecimal(int column) throws SQLException{
        double dval=0;

        if(this.row.get(column-1) == null) return null;

        switch(this.tMetaData.getColumnType(column)){
        case Types.DECIMAL:
        case Types.NUMERIC:
        case Types.FLOAT:
        return (BigDecimal)this.row.get(column-1);

        case Types.BIGINT:
        case Types.INTEGER:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        dval = ((Number)this.row.get(column-1)).doubleValue();
        return new BigDecimal(dval);

        case Types.VARCHAR:
        case Types.CHAR:
        return new BigDecimal(((String)this.row.get(column-1)).trim());
        default:
        // Conversion failures use SQLState 08S01 here and in the other typed getters, while
        // unsupported features use IM001.
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }
    }
    /**
     * Rounds the converted value with HALF_EVEN: 2.345 read from a VARCHAR becomes 2.34 at scale
     * 2, because the kept digit 4 is even, while 2.355 becomes 2.36; NULL stays null.
     */
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException{
        BigDecimal ret = this.getBigDecimal(column);
        if(ret != null) ret = ret.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        return ret;
    }
    public BigDecimal getBigDecimal(String cname) throws SQLException {
        return getBigDecimal(this.findColumn(cname));
    }
    /**
     * Resolves the name first, then applies the same HALF_EVEN rounding as the index form.
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        BigDecimal ret = this.getBigDecimal(this.findColumn(columnName));
        if(ret != null) ret = ret.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        return ret;
    }


    /**
     * Delegates to getBytes, so it accepts the same three column types and returns null for SQL
     * NULL.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        byte[] tmp = this.getBytes(columnIndex);
        if(tmp == null) return null;
        return new ByteArrayInputStream(tmp);
    }

    public InputStream getBinaryStream(String cname) throws SQLException{
        return getBinaryStream(this.findColumn(cname));
    }


    /**
     * Wraps the stored byte array in this package's Blob class for types 30, 20001 and 20002; NULL
     * returns null before the type check.
     */
    public java.sql.Blob getBlob(int column) throws SQLException{
        Object obj = this.row.get(column-1);
        if(obj == null) return null;
        Blob blob = null;
        switch(this.tMetaData.getColumnType(column)){
        case 30:
        case 20001:
        case 20002:
            blob = new Blob((byte[])obj);
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }
        return blob;
    }
    public java.sql.Blob getBlob(String cname) throws SQLException{

        return getBlob(this.findColumn(cname));
    }


    /**
     * SQL NULL gives false. Numeric columns are true for any non-zero value, so 0.5 is true. CHAR
     * and VARCHAR are trimmed and upper-cased, then "1", "TRUE" and "T" are true and every other
     * text, such as " true " being true but "yes" or "Y" being false; other column types throw.
     */
    public boolean getBoolean(int column) throws SQLException{

        boolean		bval=false;
        Object obj = this.row.get(column-1);

        if(obj == null)
        	return false;

        switch(this.tMetaData.getColumnType(column)){
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.FLOAT:
        if(((Number)obj).doubleValue() == 0){
            bval = false;
        }
        else{
            bval = true;
        }
        return bval;
        case Types.VARCHAR:
        case Types.CHAR:
        String str = ((String)obj).trim().toUpperCase();
        if(str.equals("1")){
            bval = true;
        }else if(str.equals("0")){
            bval = false;
        }else if(str.equals("TRUE")){
            bval = true;
        }else if(str.equals("T")){
            bval = true;
        }else{
            bval = false;
        }
        return bval;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }
    }
    public boolean getBoolean(String cname) throws SQLException{
        return getBoolean(this.findColumn(cname));
    }


    /**
     * Narrows getShort, so values outside -128..127 wrap, e.g. a stored 300 becomes 44, and
     * getShort's type rules and NULL-as-0 apply unchanged.
     */
    public byte getByte(int columnIndex) throws SQLException{
        return (byte)getShort(columnIndex);
    }
    public byte getByte(String cname) throws SQLException{
        return getByte(this.findColumn(cname));
    }


    /**
     * Returns the array held in the row, not a copy, for types 30, 20001 and 20002; NULL gives
     * null before the type check.
     */
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        Object obj = this.row.get(columnIndex-1);
        if(obj == null) return null;
        byte[] ret;
        switch(this.tMetaData.getColumnType(columnIndex)){
        case 30:
        case 20001:
        case 20002:
            ret = (byte[])this.row.get(columnIndex-1);
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:This method only for HSS_BYTES,HSS_NIBBLE,Blob", "IM001");
        }
        return ret;
    }

    public byte[] getBytes(String cname) throws SQLException{
        return getBytes(this.findColumn(cname));
    }




    /**
     * Built on getString, so any stored value, byte arrays included, can be read as characters;
     * NULL gives null.
     */
    public Reader getCharacterStream(int column) throws SQLException{
        String tmp = this.getString(column);
        if(tmp == null) return null;
        return new CharArrayReader(this.getString(column).toCharArray());
    }
    public Reader getCharacterStream(String cname) throws SQLException{
        return getCharacterStream(this.findColumn(cname));
    }


    public Clob getClob(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getClob", "IM001");

    }
    public Clob getClob(String columnName) throws SQLException{

        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getClob", "IM001");
    }




    private int getColumnType(int col) throws SQLException{
        return getTableMetaData().getColumnType(col);
    }
    public int getConcurrency() throws SQLException{
        return CONCUR_READ_ONLY;
    }
    public String getCursorName() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupprted Feature", "IM001");
    }

    /**
     * Accepts CHAR or VARCHAR text and type 9, which must hold a Timestamp; NULL returns null.
     * Text with '-' at offsets 2 and 6 is read as two-digit day, three-letter month and two-digit
     * year, anything else goes to Constants.DATE_FORMAT. Any exception in the text branch, from an
     * index past the end of a short string to a parse error, becomes one SQLException.
     */
    public Date getDate(int column) throws SQLException{
        Date date = null;
        Object obj = this.row.get(column-1);
        if(obj == null) return null;

        switch(this.tMetaData.getColumnType(column)){
        case Types.VARCHAR:
        case Types.CHAR:
            String dts=null;
            try{
                dts = (String)this.row.get(column-1);
                if ( dts.charAt(2) == '-' && dts.charAt(6) == '-') {
                    int month;
                    // parseInt on the first two characters; a non-digit there throws and is
                    // reported as a format fault by the catch below.
                    int day = Integer.parseInt(dts.substring(0, 2));
                    // three-letter month name packed into one int
                    int monthName = (dts.charAt(3) << 16) |
                               (dts.charAt(4) << 8) | dts.charAt(5);
                    // Each character fills one byte of the int, offsets 3, 4 and 5 from high byte
                    // to low, so one case label compares all three letters at once.
                    switch (monthName) {
                    case 0x4A414E:
                        month = 0; // Jan
                        break;
                    case 0x464542:
                        month = 1; // Feb
                        break;
                    case 0x4D4152:
                        month = 2; // Mar
                        break;
                    case 0x415052:
                        month = 3; // Apr
                        break;
                    case 0x4D4159:
                        month = 4; // May
                        break;
                    case 0x4A554E:
                        month = 5; // Jun
                        break;
                    case 0x4A554C:
                        month = 6; // Jul
                        break;
                    case 0x415547:
                        month = 7; // Aug
                        break;
                    case 0x534550:
                        month = 8; // Sep
                        break;
                    case 0x4F4354:
                        month = 9; // Oct
                        break;
                    case 0x4E4F56:
                        month = 10; // Nov
                        break;
                    case 0x444543:
                        month = 11; // Dec
                        break;
                    default:
                        month = 12;
                    }
                    // Only two year digits are read, offset by 100 for the deprecated Date(year,
                    // month, day), which counts years from 1900: "05" gives 105, that is 2005, so
                    // every year lands between 2000 and 2099.
                    int year = 100 + Integer.parseInt(dts.substring(7, 9));
                    date = new Date(year, month, day);
                }
                else {
                    // Strings without dashes at offsets 2 and 6 go to the shared
                    // Constants.DATE_FORMAT, whose pattern decides what else is accepted.
                    date = new Date(Constants.DATE_FORMAT.parse(dts).getTime());
                }
            }catch (Exception e){
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Current String Date format FAULT", "08S01", 0);
            }
            break;
        case 9:
            // Keeps the Timestamp's full milliseconds, time of day included.
            date = new Date(((Timestamp)this.row.get(column-1)).getTime());
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Field shold be DATE, CHAR, VARCHAR ", "08S01", 0);
        }
        return date;
    }
    /**
     * The Calendar is ignored, so the result equals getDate(column); the Time and Timestamp
     * overloads below do the same.
     */
    public Date getDate(int column, Calendar cal) throws SQLException{
        return getDate(column);
    }
    public Date getDate(String cname) throws SQLException{
        return getDate(this.findColumn(cname));
    }
    public Date getDate(String cname, Calendar cal) throws SQLException{
        return getDate(this.findColumn(cname), cal);
    }


    /**
     * Accepts the same numeric types as the other getters plus type 10, which must hold a Number.
     * VARCHAR and CHAR are passed untrimmed, but Double.parseDouble skips leading and trailing
     * whitespace itself, so " 1.5 " still gives 1.5. NULL gives 0.0.
     */
    public double getDouble(int column) throws SQLException{
        double dval=0;
        Object obj = this.row.get(column-1);

        if(obj == null) return 0.0;

        switch(this.tMetaData.getColumnType(column)){
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.FLOAT:
        case 10:
        dval = ((Number)obj).doubleValue();
        break;
        case Types.VARCHAR:
        case Types.CHAR:
        dval = Double.parseDouble(((String)obj));
        break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }
        return dval;
    }
    public double getDouble(String cname) throws SQLException{
        return getDouble(this.findColumn(cname));
    }

    public String getExplainPlan()
    {
        return mExplainPlan;
    }

    public boolean getFetchComplete(){
        return fetchComplete;
    }
    public int getFetchDirection() throws SQLException{
        return FETCH_FORWARD;
    }
    public int getFetchSize() throws SQLException{
        return fetchSize;
    }

    /**
     * Narrows getDouble, so digits beyond float precision are dropped and values beyond
     * Float.MAX_VALUE become infinity.
     */
    public float getFloat(int column) throws SQLException{
        return (float)getDouble(column);
    }
    public float getFloat(String cname) throws SQLException{
        return getFloat(this.findColumn(cname));
    }


    /**
     * Numbers narrow through intValue, so a DOUBLE 3.9 gives 3; NULL gives 0, and unparsable text
     * throws NumberFormatException rather than SQLException.
     */
    public int getInt(int column) throws SQLException{
        Object obj = this.row.get(column-1);
        int ival=0;
        if(obj == null) return 0;

        switch(this.tMetaData.getColumnType(column)){
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.FLOAT:
        ival = ((Number)obj).intValue();
        break;
        // Only CHAR is trimmed; a VARCHAR value such as " 42" throws NumberFormatException.
        case Types.CHAR:
        ival = Integer.parseInt(((String)obj).trim());
        break;
            case Types.VARCHAR:
                ival = Integer.parseInt(((String)obj));
                break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }

        return ival;

    }

    public int getInt(String cname) throws SQLException{
        return getInt(this.findColumn(cname));
    }


    /**
     * Unlike getInt, both CHAR and VARCHAR are trimmed before Long.parseLong, so " 42" parses
     * here; numbers narrow through longValue, so 3.9 gives 3, and NULL gives 0.
     */
    public long getLong(int column) throws SQLException{
        Object obj = this.row.get(column-1);
        long ival=0;
        if(obj == null) return 0;

        switch(this.tMetaData.getColumnType(column)){
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.FLOAT:
        ival = ((Number)obj).longValue();
        break;
        case Types.CHAR:
        case Types.VARCHAR:
        ival = Long.parseLong(((String)obj).trim());
        break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }

        return ival;
    }
    public long getLong(String cname) throws SQLException{
        return getLong(this.findColumn(cname));
    }

    /**
     * Builds a new metadata wrapper on every call around the shared TableMetaData; the catalog is
     * read from the statement's connection, or is "TYPEINFO" for a set made without a statement.
     */
    public ResultSetMetaData getMetaData() throws SQLException{

        return this.stmt != null ? new TelvirelResultSetMetaData(this.stmt.getConnection().getCatalog(), tMetaData) : new TelvirelResultSetMetaData("TYPEINFO", tMetaData);
    }



    /**
     * Returns the stored object as is, with none of the type switching the typed getters do, so
     * its Java class is whatever the fetched row holds.
     */
    public Object getObject(int column) throws SQLException{
    	
        return this.row.get(column-1);
    	
    }
    
    public Object getObject(String cname) throws SQLException{
    	
        return getObject(this.findColumn(cname));
    	
    }


    public Object getObject(int columnIndex, Map map) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }
    public Object getObject(String columnName, Map map) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }

    public Ref getRef(int columnIndex) throws SQLException{

        return null;
    }
    public Ref getRef(String columnName) throws SQLException {

        return null;
    }


    /**
     * Converts the 0-based pos to JDBC's 1-based row number and gives 0 off the rows: pos 2 gives
     * 3, pos -1 gives 0, pos equal to size() gives 0. On a forward-only set the number counts
     * within the current batch, since next() resets pos for each fetch.
     */
    public int getRow() throws SQLException{

        return pos > (this.size() - 1) ? 0 : pos + 1;
    }

    /**
     * Counts only the buffered rows: every row once a scrollable set is fully fetched, the current
     * batch for a forward-only set.
     */
    public int getRowSize() {
        return this.size();
    }



    /**
     * Numbers narrow through shortValue, so an integer 70000 becomes 4464; text is trimmed and
     * must fit a short, or Short.parseShort throws NumberFormatException. NULL gives 0.
     */
    public short getShort(int column) throws SQLException{
        Object obj = this.row.get(column-1);
        short ival=0;
        if(obj == null) return 0;

        switch(this.tMetaData.getColumnType(column)){
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.DOUBLE:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.FLOAT:
        ival = ((Number)obj).shortValue();
        break;
        case Types.CHAR:
        case Types.VARCHAR:
        ival = Short.parseShort(((String)obj).trim());
        break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:UNCONVERTABLE TYPE OF FIELD", "08S01", 0);
        }

        return ival;
    }

    public short getShort(String cname) throws SQLException{
        return getShort(this.findColumn(cname));
    }


    /**
     * Null for a set built without a statement.
     */
    public Statement getStatement() throws SQLException{
        return stmt;
    }

    /**
     * Byte arrays go through Blob.toString and every other value through its own toString, so
     * numbers and timestamps come back in their Java text form; NULL gives null.
     */
    public String getString(int columnIndex) throws SQLException 
    {
        Object obj = this.row.get(columnIndex-1);
        return obj == null ? null : obj instanceof byte[] ? Blob.toString((byte[])obj) : obj.toString();
    }
    
    public String getString(String cname) throws SQLException
    {
        return getString(this.findColumn(cname));
    }


    TableMetaData getTableMetaData(){
        return tMetaData;
    }
    /**
     * Creates the metadata on first use, otherwise passes count to ensureSize on the existing
     * object, so anyone already holding it keeps the same instance.
     */
    TableMetaData getTableMetaData(int count){
        if(tMetaData == null) tMetaData = new TableMetaData(count);
        else tMetaData.ensureSize(count);
        return tMetaData;
    }

    /**
     * Text is trimmed and parsed with Constants.TIME_FORMAT, with any failure reported as a TIME
     * format fault; type 9 keeps the Timestamp's full millisecond value, date part included. NULL
     * gives null.
     */
    public Time getTime(int column) throws SQLException{
        Object obj = this.row.get(column-1);

        if(obj == null) return null;

        Time time = null;
        switch(this.tMetaData.getColumnType(column)){
        case Types.CHAR:
        case Types.VARCHAR:
            try{
                time = new Time(Constants.TIME_FORMAT.parse(((String)obj).trim()).getTime());
            }catch (Exception e){
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Current String TIME format FAULT", "08S01", 0);
            }
            break;
        case 9:
            time = new Time(((Timestamp)obj).getTime());
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Field shold be DATE, CHAR, VARCHAR ", "08S01", 0);
        }

        return time;
    }
    public Time getTime(int column, Calendar cal) throws SQLException{
        return getTime(column);
    }
    public Time getTime(String cname) throws SQLException{
        return getTime(this.findColumn(cname));
    }
    public Time getTime(String cname, Calendar cal) throws SQLException{
        return getTime(this.findColumn(cname), cal);
    }


    /**
     * Text is trimmed and tried with TIMESTAMP_FORMAT, then with TIMESTAMP_FORMAT1 only when the
     * first throws ParseException; any other exception from the first attempt is reported with its
     * own message. Type 9 returns the Timestamp object held in the row itself. NULL gives null.
     */
    public Timestamp getTimestamp(int column) throws SQLException
    {
        Object obj = this.row.get(column-1);
        if(obj == null) return null;
        
        Timestamp ts;
        switch(this.tMetaData.getColumnType(column)){
        case Types.CHAR:
        case Types.VARCHAR:
            String dtstr = ((String)obj).trim();
            try{
                ts = new Timestamp(Constants.TIMESTAMP_FORMAT.parse(dtstr).getTime());
            }
            catch (ParseException e)                {
                try {
                    ts = new Timestamp(Constants.TIMESTAMP_FORMAT1.parse(dtstr).getTime());
                }
                catch (ParseException ex){
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Current String TIMESTAMP format FAULT", "08S01", 0);
                }
            }
            catch (Exception e){
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01", 0);
            }
            break;
        case 9:
            ts = (Timestamp)obj;
            break;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Field shold be DATE, CHAR, VARCHAR ", "08S01", 0);
        }

        return ts;
    }
    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException{

        return getTimestamp(column);
    }
    public Timestamp getTimestamp(String cname) throws SQLException{
        return getTimestamp(this.findColumn(cname));
    }
    public Timestamp getTimestamp(String cname, Calendar cal) throws SQLException{
        return getTimestamp(this.findColumn(cname), cal);
    }


    public int getType() throws SQLException{

        return this.resultSetType;
    }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  getUnicodeStream", "IM001");
    }
    public InputStream getUnicodeStream(String column) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  getUnicodeStream", "IM001");
    }





    public URL getURL(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getURL", "IM001");
    }
    public URL getURL(String columnName) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getURL", "IM001");
    }




    public SQLWarning getWarnings() throws SQLException{
        return warnings;
    }
    public void insertRow() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support insertRow() method");
    }

    /**
     * True once pos has reached size(); before the first next() pos is -1, so this is false even
     * for a set that will turn out empty.
     */
    public boolean isAfterLast() throws SQLException{
        return  pos >= this.size() ? true : false;
    }
    public boolean isBeforeFirst() throws SQLException{
        // False after the last row and for a result with no rows.
        return pos < 0 && ( this.size() > 0 || !this.fetchComplete ) ? true : false;
    }


    /**
     * Compares the buffer index with 0; a forward-only set resets pos for each batch, so the check
     * is relative to the current batch.
     */
    public boolean isFirst() throws SQLException{
        return pos == 0 ? true : false;
    }

    /**
     * Requires fetchComplete, so while more rows may still be fetched the last buffered row does
     * not count as last.
     */
    public boolean isLast() throws SQLException{
        return this.fetchComplete && pos == this.size() - 1 ? true : false;
    }
    public boolean last() throws SQLException{
        // the rows not fetched yet are loaded first, so size() counts them all
        if(resultSetType != TYPE_FORWARD_ONLY) loadAllRecord();
        return absolute(this.size());
    }

    /**
     * Calls execFetch with the column count and result-set id until fetchComplete turns true,
     * which in this class setFetchComplete(true) and close() do. Rows are only appended here, so
     * pos and row keep pointing at the same row.
     */
    void loadAllRecord() throws SQLException{
        while ( !this.fetchComplete ) {
            conn.execFetch(this, tMetaData.getColumnCount(), statementId);
        }
    }

    /**
     * Does nothing, since no insert row is ever entered.
     */
    public void moveToCurrentRow() throws SQLException{

    }


    public void moveToInsertRow() throws SQLException{

        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support moveToInsertRow()  method");
    }
    /**
     * Steps within the buffer when a later row is already held. Otherwise, if more rows may come,
     * it fetches: a scrollable set keeps its rows, so pos moves from the old last index to the
     * first new row, e.g. from 9 to 10 after a fetch that grows 10 rows to 20, while a
     * forward-only set is cleared first and pos goes from -1 to 0. When fetching is already
     * complete, false is returned with pos and row unchanged.
     */
    public boolean next() throws SQLException{
        boolean ret = false;
        if (pos < (this.size() - 1) ) {

            row = (TelvirelRow)super.get(++pos);
            ret = true;
        }

        else if ( !this.fetchComplete ) {
            // a forward-only cursor drops the previous batch before fetching the next one
            switch(resultSetType){
                case TYPE_FORWARD_ONLY:
                    cleanRowSet();
                    break;
                default:
                    break;
            }
            conn.execFetch(this, tMetaData.getColumnCount(), statementId);
            // pos is advanced even when the fetch added nothing, leaving it equal to size() so
            // isAfterLast() reports true and row becomes null.
            ret = this.size() > ++pos ? true: false;
            row = ret == true ? (TelvirelRow)super.get(pos) : null;
        }
        return ret;

    }

    /**
     * pos is 0-based, so absolute(pos) lands one row back: from pos 3, the fourth row, it moves to
     * the third. At the first row absolute(0) returns false, and forward-only sets always return
     * false.
     */
    public boolean previous() throws SQLException{
        return absolute(pos);
    }   

    public void refreshRow() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }


    /**
     * Targets the 1-based row pos + 1 + rows and defers to absolute(), which leaves the cursor
     * alone for out-of-range targets. When that target is below 0 the offset is wrapped by the row
     * count instead: with 10 rows, pos 2 and rows -5 the sum is -2, so absolute(3 + 10 + (-5 %
     * 10)) = absolute(8) is used.
     */
    public boolean relative(int rows) throws SQLException{
        if( pos + rows + 1 < 0){
            return absolute(pos + 1 + this.size() + (rows%this.size()));
        }
        return absolute(pos + 1 + rows);
    }


    public boolean rowDeleted() throws SQLException{
        return false;
    }
    public boolean rowInserted() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsupported  method", "IM001");
    }

    public boolean rowUpdated() throws SQLException{
        return false;
    }


    public void setExplainPlan(String plan)
    {
        mExplainPlan = plan;
    }

    /**
     * true marks COMPLETE and returns the result-set id at once; false marks PROCEED, which is what
     * makes close() send the server-side close.
     */
    public void setFetchComplete(boolean f) throws SQLException
    {
        fetchComplete = f;
        if ( f == true) {
            state = RS_STATE_COMPLETE;
            if ( stmt != null ) {
                stmt.returnResultSetId( statementId );
            }
        }
        else {
            state = RS_STATE_PROCEED;
        }
    }


    public void setFetchDirection(int direction) throws SQLException{
        if(direction == FETCH_FORWARD) return;
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel support FETCH_FORWARD only.", "IM001");
    }

    /**
     * 0 keeps the current size; any other value must lie in 1..stmt.getMaxRows(), e.g. 50 is kept
     * when max rows is 100 while 150 or -1 throws. The limit comes from the statement, so this
     * needs a statement-backed set.
     */
    public void setFetchSize(int size) throws SQLException{
        if(size == 0) return;
        if ( size < 0 || size > stmt.getMaxRows() )
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel ERROR:setFetcSize(rows) have to be 0 <= rows <= Statement.getMaxRows() ", "08S01", 0);
        fetchSize = size;
    }

    /**
     * Replaces the metadata reference outright; clone() uses it, so a clone and its source share
     * one TableMetaData.
     */
    void setTableMetaData(TableMetaData tm){
        this.tMetaData = tm;
    }


    public void upateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException{

        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }

    public void updateArray(int columnIndex,Array x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateArray", "IM001");
    }
    public void updateArray(String columnName,Array x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  updateArray", "IM001");
    }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }


    public void updateBigDecimal(int column, BigDecimal x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateBigDecimal(String cname, BigDecimal x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }


    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }


    public void updateBlob(int column, java.sql.Blob x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }
    public void updateBlob(String cname, java.sql.Blob x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }


    public void updateBoolean(int column, boolean x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateBoolean(String cname, boolean x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }


    public void updateByte(int column, byte x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateByte(String cname, byte x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }


    public void updateBytes(int column, byte[] x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateBytes(String cname, byte[] x) throws SQLException{

        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }




    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }



    public void updateClob(int columnIndex, Clob x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }
    public void updateClob(String columnName, Clob x) throws SQLException{

        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }


    public void updateDate(int columnIndex, Date x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateDate(String columnName, Date x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateDouble(int columnIndex, double x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateDouble(String columnName, double x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateFloat(int columnIndex, float x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateFloat(String columnName, float x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateInt(int columnIndex, int x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateInt(String columnName, int x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateLong(int columnIndex, long x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateLong(String columnName, long x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }




    public void updateNull(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateNull(String columnName) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateObject(int columnIndex, Object x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateObject(String columnName, Object x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateObject(String columnName, Object x, int scale) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }






    public void updateRef(int columnIndex,Ref x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateRef", "IM001");
    }
    public void updateRef(String columnName,Ref x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateRef", "IM001");
    }


    public void updateRow() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }




    public void updateShort(int columnIndex, short x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateShort(String columnName, short x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }



    public void updateString(int columnIndex, String x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateString(String columnName, String x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }


    public void updateTime(int columnIndex, Time x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }
    public void updateTime(String columnName, Time x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method", "IM001");
    }


    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateXXX method");
    }


    /**
     * Asks the current TelvirelRow, so the cursor must be on a row when this is called.
     */
    public boolean wasNull() throws SQLException{
        return row.wasNull();
    }

    // JDBC 4 methods: not supported
    public <T> T unwrap(Class<T> iface) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support unwrap", "IM001");
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isWrapperFor", "IM001");
    }
    public RowId getRowId(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getRowId", "IM001");
    }
    public RowId getRowId(String columnLabel) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getRowId", "IM001");
    }
    public void updateRowId(int columnIndex, RowId x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateRowId", "IM001");
    }
    public void updateRowId(String columnLabel, RowId x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateRowId", "IM001");
    }
    public int getHoldability() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getHoldability", "IM001");
    }
    public boolean isClosed() throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isClosed", "IM001");
    }
    public void updateNString(int columnIndex, String nString) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNString", "IM001");
    }
    public void updateNString(String columnLabel, String nString) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNString", "IM001");
    }
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public NClob getNClob(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNClob", "IM001");
    }
    public NClob getNClob(String columnLabel) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNClob", "IM001");
    }
    public SQLXML getSQLXML(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }
    public SQLXML getSQLXML(String columnLabel) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateSQLXML", "IM001");
    }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateSQLXML", "IM001");
    }
    public String getNString(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNString", "IM001");
    }
    public String getNString(String columnLabel) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNString", "IM001");
    }
    public Reader getNCharacterStream(int columnIndex) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }
    public Reader getNCharacterStream(String columnLabel) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNCharacterStream", "IM001");
    }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNCharacterStream", "IM001");
    }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateAsciiStream", "IM001");
    }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBinaryStream", "IM001");
    }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateCharacterStream", "IM001");
    }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateAsciiStream", "IM001");
    }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBinaryStream", "IM001");
    }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateCharacterStream", "IM001");
    }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNCharacterStream", "IM001");
    }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNCharacterStream", "IM001");
    }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateAsciiStream", "IM001");
    }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBinaryStream", "IM001");
    }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateCharacterStream", "IM001");
    }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateAsciiStream", "IM001");
    }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBinaryStream", "IM001");
    }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateCharacterStream", "IM001");
    }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateBlob", "IM001");
    }
    public void updateClob(int columnIndex, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }
    public void updateClob(String columnLabel, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateClob", "IM001");
    }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support updateNClob", "IM001");
    }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getObject", "IM001");
    }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException{
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getObject", "IM001");
    }
}
