/*
 * Runs the driver's wire protocol over a local IPC channel provided by a native library, passing a
 * numeric channel handle obtained at connect time to each native read, write, skip and flush call.
 * The execution methods (execSQL, setPrepareStatement, execPrepareStatement) send a request, then
 * afterExec walks the tagged reply messages with readNext and getProtocol. It fills the statement
 * with update counts, result-set metadata, fetched rows, OUT parameters or a server error.
 * execFetch pulls further row batches for an open result set, and readRow, bindOutParam and
 * readBigDecimal decode values by JDBC type code. writeParameterMetaData must run before
 * writeBindingValues, because the second relies on the per-row size estimate the first stores on
 * the statement; timeStamp tracks idle time between calls.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

class cmProtocolIPC extends cmProtocol {

    /**
     * Channel handle; Integer.MIN_VALUE means no open channel. disconnect tests for it and resets
     * to it, and hashCode returns it.
     */
    private int ipcId = Integer.MIN_VALUE;
    /**
     * Time of last activity in milliseconds. While it holds Long.MAX_VALUE, getIdleTime returns a
     * large negative number, which execDirect uses to mark a call in progress.
     */
    private long timeStamp = Long.MAX_VALUE;

    static {
        // The native library must be loaded before init() and before any native method runs; a
        // failed load stops class initialization.
        System.loadLibrary("cmProtocolIPC");
        init();
    }

    /**
     * Stores the properties, opens the channel, then settles the character set. If the encoding is
     * rejected, the channel is closed before the exception is thrown.
     */
    cmProtocolIPC(Properties p) throws SQLException {
        prop = p;

        try {
            // User and password are upper-cased before they are sent, and the port defaults to
            // 20300. A non-numeric portNumber raises NumberFormatException, which is reported with
            // SQLState 08001.
            ipcId = connect(p.getProperty("user", "").toUpperCase(),
                               p.getProperty("password", "").toUpperCase(),
                               Integer.parseInt(p.getProperty("portNumber", "20300")));
        } catch (NumberFormatException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Wrong port number:" +
                                   p.getProperty("portNumber"), "08001");
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08001");
        }

        // With no encoding property, the code already held in charSetCode decides which name is
        // written back into the properties. Any other code leaves the property unset.
        String lang = prop.getProperty("encoding");

        if (lang == null) {
            switch (charSetCode) {
            case 20000 : // US7ASCII
                prop.setProperty("encoding", "US7ASCII");
                break;
            case 30000 : // KSC5601
                prop.setProperty("encoding", "KSC5601");
                break;
            case 60000 : // MS949
                prop.setProperty("encoding", "MS949");
                break;
            default :
            }
        } else if (lang.equals("KO16KSC5601") || lang.equals("KSC5601")) {
            // Both names map to code 30000, which readSQL_CHAR decodes with the KSC5601 charset.
            setCharSetCode(30000);
        } else if (lang.equals("US7ASCII")) {
            setCharSetCode(20000);
        } else if (lang.equals("KOI8-R")) {
            // KOI8-R and CP1251 have codes of their own, sent to the server as 20000.
            setCharSetCode(20866);
        } else if (lang.equals("CP1251")) {
            setCharSetCode(1251);
        } else if (lang.equals("MS949")) {
            setCharSetCode(60000);
        } else {
            disconnect(); // the IPC connection opened above is given back
            // The rejected name is appended directly to the message, with no separator.
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel JDBC driver unsupport this encode" + lang,
                                   "08S01");
        }
    }

    private native void sendAckOfPRINT(int ipcId) throws IOException;

    /**
     * Reads reply messages until readNext reports none. It returns 1 when a result set was
     * produced or refreshed, 0 for an update count, a parameter count or a non-select result, and
     * -1 if none of these arrived. Each case updates the statement's state as a side effect.
     */
    private final int afterExec(TelvirelStatement stmt) throws SQLException {
        int colCount = 0;
        TelvirelResultSet rslt = null;
        int ret = -1;

        try {
            while (readNext(ipcId)) {
                switch (getProtocol(ipcId)) {
                case 1698909267 :  // nothing to read
                    break;
                case 1683117907 :
                case 1884444499 :  // update count
                    stmt.isSelect = false;
                    // The count arrives as a long and is narrowed to int, so values beyond the int
                    // range wrap.
                    stmt.add(new Integer((int)readLong(ipcId)));
                    ret = 0;
                    break;
                case 1682132051 :  // column info
                    colCount = (int)readLong(ipcId);

                    // A first execution builds a fresh result set and reads one metadata group per
                    // column into it.
                    rslt = new TelvirelResultSet(stmt); // for select or executeQuery
                    getMetaData(rslt.getTableMetaData(colCount), colCount);
                    ret = 1;
                    break;
                case 1883458643 :  // column info again
                    colCount = (int)readLong(ipcId);

                    // A re-execution of a prepared statement uses the constructor that takes the
                    // column count.
                    rslt = new
                    TelvirelResultSet((TelvirelPreparedStatement)stmt, colCount);// for reexecute in preparedStatement
                    getMetaData(rslt.getTableMetaData(colCount), colCount);
                    ret = 1;
                    break;
                case 1883458633 :  // parameter info
                    ret = 0;
                    ((TelvirelPreparedStatement)stmt).setParamsCount((int)readLong(ipcId));
                    break;
                case 1699895123 :  // result
                    // The choice depends on isSelect, which earlier messages or earlier executions
                    // set.
                    if (stmt.isSelect) {
                        rslt = stmt.getCurrentResultSet();
                        colCount = rslt.getTableMetaData().getColumnCount();
                        ret = 1;
                    } else {
                        stmt.add(new Integer((int)readLong(ipcId))); // executeUpdate
                        ret = 0;
                    }
                    break;
                case 1699696640 :  // out parameters
                    bindOutParam((TelvirelCallableStatement) stmt);
                    break;
                case 1717063753 :  // explain plan
                    String plan = readString();
                    rslt = stmt.getCurrentResultSet();
                    rslt.setExplainPlan(plan);
                    break;
                case 1716672339 :  // fetched rows
                    int rowToFetch = (int)readLong(ipcId);
                    rslt = stmt.getCurrentResultSet();
                    colCount = rslt.getTableMetaData().getColumnCount();
                    rslt.setFetchSize(rowToFetch);
                    for (int i = 1; i <= rowToFetch; i++) {
                        readRow(colCount, rslt);
                    }
                    ret = 1;
                    break;
                case 1917143364 :  // result code
                    long code = readLong(ipcId);
                    // The high 32 bits carry the result kind and the low 32 bits carry the error
                    // number. For example, 0x0000000500000007 gives rc 5 and errorNo 7.
                    int rc = (int)(code >>> 32);
                    int errorNo = (int)(code & -1);

                    switch (rc) {
                    case 1916883538 :
                    case 1917799263 :
                        break;
                    case 1917604692 :  // end of fetch
                        // This relies on rslt having been set by an earlier message in the same
                        // reply.
                        rslt.setFetchComplete(true);
                        // Four further bytes follow this code; skipping them puts the next
                        // readNext at the following message.
                        skip(ipcId, 4);
                        break;
                    case 1917013588 :
                        stmt.isSelect = true;
                        rslt.setFetchComplete(false);
                        skip(ipcId, 4);
                        break;
                    case 1917865038 :
                        rslt.setFetchComplete(false);
                        break;
                    default :  // error, or check result when errorNo is -1
                        // All remaining message strings are joined into one text, which also
                        // drains the reply.
                        String msg = "";
                        while (readNext(ipcId)) {
                            msg += readString();
                        }
                        // An error number of -1 marks a check result rather than a failure. The
                        // text is wrapped in an ABCheckResultSet, the statement id is returned,
                        // and the method exits at once without reading further messages.
                        if (errorNo == -1) {
                            rslt = new ABCheckResultSet(msg);
                            returnStatementId(stmt.getStatementId());
                            stmt.addResultSet(rslt);
                            ret = 1;
                        } else {
                            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg, "HY000",
                                                   errorNo);
                        }
                        return ret;
                    }  // switch RC

                    break;

                case 1934643796 :  // server print
                    // The server's text goes to standard error and must be acknowledged before
                    // more messages are read.
                    System.err.println(readString());
                    sendAckOfPRINT(ipcId);
                    break;

                default :
                    // An unknown tag aborts processing and leaves any remaining messages unread.
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:NO HANDLE _AFTEREXEC_BUFFER");
                }
            }
        } catch (IOException ioe) {
            // The original I/O message is not included in this exception.
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Fatal error IPC connection I/O");
        }

        return ret;
    }

    private native void align8(int ipcId);

    private native int beginBINARY(int ipcId, int protocol) throws IOException;
    private native void dump(int ipcId, int option);

    /**
     * Reads the OUT parameter count, then for each parameter its index, length and type. It pads
     * to an 8-byte boundary and reads the value. The index is used directly with cData.at, and the
     * type is stored on the column so that later reads see the server's type.
     */
    private void bindOutParam(TelvirelCallableStatement stmt) throws SQLException {
        ColumnDataRow cData = stmt.cData;
        int outColCount = readShort(ipcId);

        try {
            for (int i = 1; i <= outColCount; i++) {
                int idx = readShort(ipcId);
                ColumnData cd = cData.at(idx);
                int len = readShort(ipcId);
                int type = readShort(ipcId);
                cd._COL_TYPE_ID = type;

                // Each value starts at an 8-byte boundary, so the padding must be consumed before
                // the value is read.
                align8(ipcId);

                switch (type) {
                case Types.CHAR :
                case Types.VARCHAR :
                    cd.setOut(readSQL_CHAR(getCharSetCode()));
                    break;
                case 20002 :
                    cd.setOut(readSQL_NIBBLE(ipcId, len));
                    break;
                case 30 :
                    cd.setOut(readSQL_BINARY(ipcId, len));
                    break;
                case 20001 :
                    cd.setOut(readSQL_BYTES(ipcId, len));
                    break;
                case Types.REAL :
                    cd.setOut(readSQLReal(ipcId));
                    break;
                case Types.DOUBLE :
                    cd.setOut(readDouble());
                    break;
                case Types.NUMERIC :
                case Types.DECIMAL :
                case Types.FLOAT :
                    cd.setOut(readBigDecimal());
                    break;
                case 9 :
                    cd.setOut(readSQLTimestamp(ipcId));
                    break;
                case Types.INTEGER :
                    cd.setOut(readIntE());
                    break;
                case Types.SMALLINT :
                    cd.setOut(readShortE(ipcId));
                    break;
                case Types.NULL :
                    cd.setOut(readSQL_NULL(ipcId));
                    break;
                case 10 :
                    cd.setOut(readSQL_TIMEINTERVAL());
                    break;
                case Types.BIGINT :
                    cd.setOut(readLongE());
                    break;
                case 10003 :
                    cd.setOut(readSQL_GEOMETRY());
                    break;
                default :
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes", "08S01");
                }
            }
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }
    
    /**
     * Closes statement id on the channel, mapping I/O failure to SQLState 08S01.
     */
    void close(int id, int how) throws SQLException {
        try {
            close(ipcId, id, how);
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }

    private native int close(int ipcId, int id, int how) throws IOException;
    private synchronized native int connect(String user, String password, int port) throws IOException;

    /**
     * Can be called repeatedly: a closed handle returns at once. The finally block resets the
     * handle even when the native call fails, so a failed disconnect is not retried.
     */
    void disconnect() throws SQLException {
        if (ipcId == Integer.MIN_VALUE) {
            return;
        }
        try {
            disconnect(ipcId);
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        } finally {
            ipcId = Integer.MIN_VALUE;
        }
    }

    private native void disconnect(int ipcId) throws IOException;

    private native int endBINARY(int ipcId, int protocol) throws IOException;
    private native int execDirect(int ipcId, byte[] sql, int option) throws IOException;

    /**
     * The stamp is pushed to Long.MAX_VALUE for the duration of the call and set to the current
     * time once it returns. If an IOException escapes, the stamp stays at Long.MAX_VALUE.
     */
    int execDirect(String sql) throws SQLException {
        try {
            timeStamp = Long.MAX_VALUE;
            int ret = execDirect(ipcId, stringToBytes(sql), 0);
            timeStamp = System.currentTimeMillis();
            return ret;
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }
    
    private native int execFetch(int ipcId, int id, int fetchSize) throws IOException;
    private native int readFetch(int ipcId) throws IOException;

    /**
     * Asks for up to the result set's fetch size. It then reads batches until the returned count
     * is used up or the server signals end of fetch.
     */
    void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException {
        timeStamp = System.currentTimeMillis();
        int fetchSize = rslt.getFetchSize();

        try {
            // The native call's return value replaces the requested size and then counts the rows
            // still owed.
            fetchSize = execFetch(ipcId, id, fetchSize);
            
            while (fetchSize > 0) {
                readFetch(ipcId);
                while (readNext(ipcId)) {
                    switch (getProtocol(ipcId)) {
                    case 1716672339 :  // fetched rows
                        int rowToFetch = (int)readLong(ipcId);
                        // For example, a count of 100 delivered as batches of 60 and 40 drops to
                        // 40 and then 0, which ends the outer loop.
                        fetchSize -= rowToFetch;

                        for (int i = 1; i <= rowToFetch; i++) {
                            readRow(colCount, rslt);
                        }
                        break;
                    case 1917143364 :  // result code
                        long code = readLong(ipcId);
                        // A signed shift is used here and an unsigned one in afterExec. After the
                        // cast to int, both keep the same upper 32 bits.
                        int rc = (int)(code >> 32);
                    
                        switch (rc) {
                        case 1917604692 :  // end of fetch
                            // Forcing the count to zero ends the outer loop once the current
                            // messages have been read.
                            fetchSize = 0;
                            rslt.setFetchComplete(true);
                            break;
                        case 1917865038 :
                            break;
                        case 1917799263 :
                        break;
                        case 1917013588 :
                        break;
                        default :
                            // Any other result code, including a server error, fails with this
                            // generic message.
                            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Fetch protocol ERROR");
                        }
                        break;
                    case 1717063753 :  // explain plan
                        String plan = readString();
                        rslt.setExplainPlan(plan);
                        break;
                    default :
                        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:NO HANDLE _EXEC_FETCH_LOST_BUFFER");
                    } // switch protocol
                } // read loop
            } // fetch loop
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }

    /**
     * Sends the queued rows of a batch in rounds sized to the free IPC buffer space. Each round is
     * followed by afterExec on its reply.
     */
    int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException {
        timeStamp = System.currentTimeMillis();
        int ret = 0;
        int id = stmt.getStatementId();
        // A non-select execution sends -1 as the number of rows to fetch.
        int rowToFetch = stmt.isSelect ? stmt.getFetchSize() : -1;
        int rowsBacket = 0;
        int freeBufferSize = 0;
        int rowsCount = stmt.getRowsCount();

        do {
            try {
                freeBufferSize = execPrepareStatement(ipcId, id, rowToFetch);
            
                // A non-positive free size means the buffer could not take the request, so
                // execution stops.
                if (freeBufferSize <= 0) {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:IPC Buffer overflow ", "08S01");
                }
                if (stmt.getParamsCount() != 0) {
                    // Parameter descriptions are resent only after a change. This call also
                    // returns the free space left and stores the per-row estimate used just below.
                    if (stmt.isMetaChange) {
                        freeBufferSize = writeParameterMetaData(stmt);
                        stmt.isMetaChange = false;
                    }

                    rowsBacket = 0;
                    // A row is written only while the per-row estimate from writeParameterMetaData
                    // is below the space left, but each round carries at least one row (the buffer
                    // grows for it). Each write returns the new free space.
                    while (rowsCount > 0 && (rowsBacket == 0 || stmt.getEstmateBufSize() < freeBufferSize)) {
                        freeBufferSize = writeBindingValues(stmt);
                        rowsCount--;
                        rowsBacket++;
                    }

                    // The number of rows sent in this round follows the rows themselves.
                    writeRowsBacket(ipcId, rowsBacket);
                }

                if (flush(ipcId) < 0) {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Execute prepared statement", "08S01");
                }

                // Each round replaces ret, so the value from the last round is returned.
                ret = afterExec(stmt);
            } catch (IOException e) {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
            } catch (SQLException e) {
                // a refused execution leaves no rows queued for the next one
                stmt.bind_ins_forbatch.clear();
                throw e;
            }
        } while (rowsCount > 0);

        return ret;
    }

    private native int execPrepareStatement(int ipcId, int id, int rowToFetch) throws IOException;
    
    /**
     * Allocates a new statement id for this SQL, and hands it back if the request cannot be sent.
     */
    int execSQL(TelvirelStatement stmt, String sql) throws SQLException {
        timeStamp = System.currentTimeMillis();
        int id = stmt.newStatementId();

        try {
            execSQL(ipcId, stringToBytes(sql), id, stmt.getFetchSize());
        } catch (Exception e) {
            returnStatementId(id);
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
        // afterExec runs outside the try, so its failures keep the statement id allocated.
        return afterExec(stmt);
    }
    
    private native int execSQL(int ipcId, byte[] sql, int id, int fetchSize) throws IOException;
    native int flush(int ipcId);

    /**
     * Returns the milliseconds since the last stamped activity, negative while execDirect is
     * running.
     */
    public long getIdleTime() {
        return System.currentTimeMillis() - timeStamp;
    }

    /**
     * Each column arrives as seven messages: the name, then six integers for type, language,
     * flags, precision, scale and nullability. If no message is present at the start of a column,
     * the loop stops and later entries keep their initial values.
     */
    final private void getMetaData(TableMetaData tMetaData, int columns) throws IOException {

        for (int i = 0; i < columns; i++) {
            if (readNext(ipcId)) {
                ColumnMetaData cmd = (ColumnMetaData)tMetaData.get(i);

                cmd._COL_NAME_ID = readSTRNG(ipcId);
                // The results of the inner readNext calls are not checked; the fields are read in
                // fixed order.
                readNext(ipcId);
                cmd.setTYPE_ID(readInt(ipcId));
            
                readNext(ipcId);
                cmd.setLANG_ID(readInt(ipcId));
            
                readNext(ipcId);
                cmd.setFLAG_ID(readInt(ipcId));
            
                readNext(ipcId);
                cmd.setPREC_ID(readInt(ipcId));
            
                readNext(ipcId);
                cmd.setSCAL_ID(readInt(ipcId));
            
                readNext(ipcId);
                cmd.setNULL_ID(readInt(ipcId));
            } else {
                break;
            }
        }
    }

    private native int getProtocol(int ipcId) throws IOException;

    public boolean isClosed() {
        return isClosed(ipcId);
    }

    private native boolean isClosed(int ipcId);
    private native Xid[] processXArecover(int ipcId, int rmid, long flags, int size) throws IOException;

    /**
     * Asks for up to 1024 transaction ids. Any I/O failure is reported as XAER_PROTO.
     */
    Xid[] processXArecover(int rmid, long flags) throws XAException {
        try {
            timeStamp = System.currentTimeMillis();
            return processXArecover(ipcId, rmid, flags, 1024);
        } catch (IOException e) {
            throw new XAException(XAException.XAER_PROTO);
        }
    }

    private native int doXID(int ipcId, int funcId, int rmid, long flags,
                             int formatId, byte[] globalId, byte[] branchId) throws IOException;

    /**
     * A null Xid is sent as null ids with format id 0. The native call's return value is passed
     * back unchanged.
     */
    int processXid(Xid id, int funcId, int rmid, long flags) throws SQLException {
        byte[] globalId = null;
        byte[] branchId = null;
        int formatId = 0;

        if (id != null) {
            globalId = id.getGlobalTransactionId();
            branchId = id.getBranchQualifier();
            formatId = id.getFormatId();
        }

        try {
            timeStamp = System.currentTimeMillis();
            return doXID(ipcId, funcId, rmid, flags, formatId, globalId, branchId);
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage());
        }
    }

    /**
     * The number arrives as a length byte (digit count plus one), an exponent byte whose top bit
     * marks a positive value, then base-100 digits. For example, {3, 0xC1, 12, 34} gives sign 1,
     * exponent 0x41-0x40 = 1, and exp = (3-1-1)*2 = 2. The digits build the magnitude 1234, and
     * the result is 12.34. A null buffer yields null.
     */
    private BigDecimal readBigDecimal() throws SQLException {
        byte buf[] = readSQLNumber(ipcId);

        if (buf == null) {
            return null;
        }

        int pos = 0;
        int size = buf[pos++];
        byte sExp = buf[pos++];

        // An exponent byte of exactly 0x80 encodes zero.
        if (sExp == (byte)0x80) {
            pos += (size - 1);
            return new java.math.BigDecimal(0);
        }

        // A clear top bit marks a negative number, whose digits are stored complemented.
        int sign = ((sExp & (byte)0x80) == 0) ? -1 : 1;
        // exp counts the decimal places to move the point left; a negative value moves it right.
        int exp = (size - (((sExp & (byte)0x7f) - (byte)0x40) * sign) - 1) * 2;
        byte[] x = new byte[size];

        // base-100 digits are accumulated into a big-endian binary magnitude
        for (int l = size - 1; l > 0; l--) {
            // Negative digits are stored as 99 minus the digit, so they are restored here.
            int z = (sign == -1) ? (99 - buf[pos++]) : (int)buf[pos++];

            int product = 0;
            int carry = 0;
            // Multiplies the magnitude by 100, from the least significant byte at index size-1 up
            // to l. The active window grows by one byte per digit.
            for (int i = size - 1; i >= l; i--) {
                product = 100 * (x[i]&0xff) + carry;
                x[i] = (byte)product;
                carry = product >>> 8;
            }

            // Adds the new digit into the lowest byte and propagates the carry upward through the
            // window.
            int sum = (x[size - 1]&0xff) + z;
            x[size - 1] = (byte)sum;
            carry = sum >>> 8;
            
            for (int i = size - 2; i >= l; i--) {
                sum = (x[i]&0xff) + carry;
                x[i] = (byte)sum;
                carry = sum >>> 8;
            }
        }

        // BigInteger reads x as a big-endian magnitude with the given sign, and movePointLeft
        // places the decimal point.
        return new java.math.BigDecimal(new java.math.BigInteger(sign, x)).movePointLeft(exp);
    }

    private native int readByte(int ipcId);

    /**
     * Reads size raw bytes from the channel into a new array.
     */
    final byte[] readBytes(int size) {
        byte v[] = new byte[size];
        readBytes(ipcId, v, size);
        return v;
    }

    private native void readBytes(int ipcId, byte[] buf, int size);

    /**
     * Reinterprets the 64 bits read by readLongE as an IEEE 754 double.
     */
    double readDouble() {
        return Double.longBitsToDouble(readLongE());
    }

    private native int readInt(int ipcId);
    
    final int readIntE() {
        return readIntE(ipcId);
    }
    
    private native int readIntE(int ipcId);
    private native long readLong(int ipcId);

    final long readLongE() {
        return readLongE(ipcId);
    }

    private native long readLongE(int ipcId);
    native boolean readNext(int ipcId) throws IOException;

    /**
     * Reads one row as a single message and decodes each column by the type in the result set's
     * metadata. For the binary kinds, the column's precision is passed as the length. The row is
     * appended only after every column has decoded.
     */
    private void readRow(int colCount, TelvirelResultSet rslt) throws SQLException {
        try {
            // A missing message here means the server announced more rows than it sent.
            if (!readNext(ipcId)) {
                throw new SQLException(
                                       "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR: Unexpected end of data buffer!");
            }

            TelvirelRow row = new TelvirelRow(colCount);
            Object col = null;

            for (int i = 1; i <= colCount; i++) {
                int type = rslt.getTableMetaData().getColumnType(i);
                int len = rslt.getTableMetaData().getPrecision(i);
                switch (type) {
                case Types.CHAR :
                case Types.VARCHAR :
                    col = readSQL_CHAR(charSetCode);
                    break;
                case 20002 :
                    col = readSQL_NIBBLE(ipcId, len);
                    break;
                case 30 :
                    col = readSQL_BINARY(ipcId, len);
                    break;
                case 20001 :
                    col = readSQL_BYTES(ipcId, len);
                    break;
                case Types.REAL :
                    col = readSQL_REAL();
                    break;
                case Types.DOUBLE :
                    col = readSQL_DOUBLE();
                    break;
                case Types.NUMERIC :
                case Types.DECIMAL :
                case Types.FLOAT :
                    col = readBigDecimal();
                    break;
                case 9 :
                    col = readSQLTimestamp(ipcId);
                    break;
                case 10 :
                    col = readSQL_TIMEINTERVAL();
                    break;
                case Types.INTEGER :
                    col = readSQL_INTEGER();
                    break;
                case Types.SMALLINT :
                    col = readSQL_SMALLINT();
                    break;
                case Types.NULL :
                    col = readSQL_NULL(ipcId);
                    break;
                case Types.BIGINT :
                    col = readSQL_BIGINT();
                    break;
                case 10003 :
                    col = readSQL_GEOMETRY();
                    break;
                default :
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes", "08S01");
                }
                row.add(col);
            }
        
            rslt.addRow(row);
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage());
        }
    }

    private native short readShort(int ipcId);
    private native short readShortE(int ipcId);

    /**
     * Long.MIN_VALUE is the marker for SQL NULL.
     */
    private Long readSQL_BIGINT() {
        long val = readSQLLong(ipcId);
        return (val == Long.MIN_VALUE) ?  null : (new Long(val));
    }

    private native byte[] readSQL_BINARY(int ipcId, int len);
    private native byte[] readSQL_BYTES(int ipcId, int len);

    /**
     * Decodes the bytes with the charset chosen by the code, and returns null for a NULL value.
     * Any failure, including the unknown-code SQLException thrown inside the try, is rewrapped
     * into a new SQLException without SQLState.
     */
    private String readSQL_CHAR(int charset_code) throws SQLException {
        try {
            byte[] str =  readSQLChar(ipcId);

            if (str == null) {
                return null;
            }

            switch (charset_code) {
            case 30000 : // KSC5601
                return (new String(str, "KSC5601"));
            case 60000 : // MS949
                return new String(str, "MS949");
            case 20000 : // UTF-8
                return new String(str, "UTF-8");
            case 20866 : // KOI8-R
            case 1251 : // windows-1251
                return new String(str, TelvirelInputStream.charsetName(charset_code));
            default :
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR: not supported code: " + charset_code, "08S01");
            }
        } catch (Exception e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage());
        }
    }

    /**
     * dv != dv holds only for NaN, which marks SQL NULL.
     */
    private Double readSQL_DOUBLE() {
        double dv = readSQLDouble(ipcId);
        return (dv != dv) ? null : new Double(dv);
    }

    /**
     * After aligning, reads a type byte and skips the 47 header bytes that follow it. Types 0 and
     * 4 to 7 yield null, and types 1 to 3 build a shape that reads its own data through this
     * object.
     */
    final private Geometry readSQL_GEOMETRY() throws SQLException {
        align8(ipcId);
        int type = readByte(ipcId);
        rSkip(47);

        switch (type) {
        case 0 : // NULL
        case 4 :
        case 5 :
        case 6 :
        case 7 :
            return null;
        case 1 :
            return new Point(this);
        case 2 :
            return new LineString(this);
        case 3 :
            return new Polygon(this);
        default :
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsuported Geometric type", "08S01");
        }
    }

    /**
     * Integer.MIN_VALUE is the marker for SQL NULL.
     */
    private Integer readSQL_INTEGER() {
        int val = readSQLInteger(ipcId);
        return (val == Integer.MIN_VALUE) ? null : (val);
    }

    private native byte[] readSQL_NIBBLE(int ipcId, int len);
    private native Object readSQL_NULL(int ipcId);

    /**
     * NaN marks SQL NULL.
     */
    private final Float readSQL_REAL() throws SQLException {
        float fv = readSQLReal(ipcId);
        
        return (fv != fv ? null : new Float(fv));
    }

    /**
     * Short.MIN_VALUE is the marker for SQL NULL.
     */
    private final Short readSQL_SMALLINT() {
        short val = readSQLShort(ipcId);
        return  (val == Short.MIN_VALUE) ?  null : (new Short(val));
    }

    /**
     * Interval values are always boxed; no NULL marker is checked here.
     */
    private Double readSQL_TIMEINTERVAL() {
        return new Double(readSQLTimeInterval(ipcId));
    }

    private native byte[] readSQLChar(int ipcId);
    private native double readSQLDouble(int ipcId);
    private native int readSQLInteger(int ipcId);
    private native long readSQLLong(int ipcId);
    private native byte[] readSQLNumber(int ipcId);
    private native float readSQLReal(int ipcId);
    private native short readSQLShort(int ipcId);
    private native double readSQLTimeInterval(int ipcId);
    private native byte[] readSTRNG(int ipcId);

    /**
     * Converts the raw string bytes with the superclass's bytesToString.
     */
    private final String readString() throws SQLException {
        return bytesToString(readSTRNG(ipcId));
    }

    private native Timestamp readSQLTimestamp(int ipcId) throws IOException;

    /**
     * Marks the connection as active now, restarting the idle count.
     */
    public void resetIdleTimer() {
        timeStamp = System.currentTimeMillis();
    }
    
    /**
     * Skips the given number of bytes on the channel; the shape classes use it while reading.
     */
    final void rSkip(int skips) {
        skip(ipcId, skips);
    }

    /**
     * Allocates a statement id, prepares the SQL and records the parameter count returned by the
     * native call, which a parameter-info message in afterExec may replace. Every exception,
     * including SQLExceptions from afterExec, is rewrapped with SQLState 08S01.
     */
    int setPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException {
        try {
            byte[] sql = stringToBytes(stmt.sqlStmt);
            int id = stmt.newStatementId();
            int count = setPrepareStatement(ipcId, sql, id);
            stmt.setParamsCount(count);
            return afterExec(stmt);
        } catch (Exception e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }

    private native int setPrepareStatement(int ipcId, byte[] sql, int id) throws Exception;
    private native void skip(int ipcId, int count);
    native void write(byte[] data);

    /**
     * Writes one queued row inside a BINARY block: the parameter count, then each index and value.
     * It returns endBINARY's result, which execPrepareStatement treats as the free space left. A
     * failed begin returns its non-positive value instead.
     */
    private final int writeBindingValues(TelvirelPreparedStatement stmt) throws SQLException, IOException {
        int ret = beginBINARY(ipcId, 1699759104);
    
        if (ret < 1) { // failed begin BINARY()
            return ret;
        }

        // Takes the next queued batch row; the parameter types come from that row.
        ColumnDataRow cData = stmt.getBatchRow();
        int paramsCount = stmt.getParamsCount();
        writeShort(ipcId, (short)paramsCount);

        for (int i = 0; i < paramsCount ; i++) {
            ColumnData cd = cData.at(i);
            writeShort(ipcId, (short)i);     
        
            switch (cData.getParameterType(i)) {
            case Types.CHAR :
            case Types.VARCHAR :
                // an OUT value read back by an earlier execution is a String
                writeSQL_CHAR(ipcId, cd.get() instanceof String ? stringToBytes((String)cd.get()) : (byte[])cd.get());
                break;
            case 20002 :
                writeSQL_NIBBLE(ipcId, (byte[])cd.get());
                break;
            case 30 :
                writeSQL_BINARY(ipcId, (byte[])cd.get());
                break;
            case 20001 :
                writeSQL_BYTES(ipcId, (byte[])cd.get());
                break;
            case Types.FLOAT :
            case Types.REAL :
                // FLOAT and REAL are sent as 32-bit IEEE 754 bits through the int writer.
                writeSQLInt(ipcId, Float.floatToIntBits(cd.getfloat()));
                break;
            case Types.DOUBLE :
                writeSQLLong(ipcId, Double.doubleToLongBits(cd.getdouble()));
                break;
            case Types.NUMERIC :
            case Types.DECIMAL :
                writeSQL_NULL(ipcId);
                break;
            case 9 :
                // A null Timestamp is sent with a marker year, as writeTimestamp shows.
                writeTimestamp(ipcId, (Timestamp)cd.get());
                break;
            case Types.INTEGER :
                writeSQLInt(ipcId, cd.getint());
                break;
            case Types.SMALLINT :
                writeSQLShort(ipcId, cd.getshort());
                break;
            // NULL parameters send only the NULL marker, with no value bytes.
            case Types.NULL :
                writeSQL_NULL(ipcId);
                break;
            case Types.BIGINT :
                writeSQLLong(ipcId, cd.getlong());
                break;
            case 10003 :
                // A null geometry is written as a zero long; see writeSQL_GEOMETRY.
                writeSQL_GEOMETRY((Geometry)cd.get());
                break;
            default :
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes OUT", "08S01");
            }
        }

        return endBINARY(ipcId, 1699759104);
    }

    final void writeByte(byte v) {
        writeByte(ipcId, v);
    }

    private native void writeByte(int ipcId, byte v);
    private native void writeInt(int ipcId, int v);

    final void writeIntE(int v) {
        writeIntE(ipcId, v);
    }

    private native void writeIntE(int ipcId, int v);
    private native void writeLong(int ipcId, long v);

    void writeLong(long v) {
        writeLong(ipcId, v);
    }

    private native void writeLongE(int ipcId, long v);

    void writeLongE(long v) {
        writeLongE(ipcId, v);
    }

    /**
     * Describes each parameter of the last bound row with seven shorts: index, type, language,
     * argument flag, precision, scale and mode. The per-row size estimate starts at 32 and adds
     * each precision. For example, precisions 100 and 20 give 32+100+20 = 152. The return value is
     * endBINARY's free space.
     */
    final private int writeParameterMetaData(TelvirelPreparedStatement stmt) throws SQLException {
        int ret = -1;

        try {
            ret = beginBINARY(ipcId, 1699758848);

            if (ret < 1) { // failed begin BINARY()
                return ret;
            }
            int estmateBufSize = 32;
            int paramsCount = stmt.getParamsCount();
            writeShort(ipcId, (short)paramsCount);
            // The types come from the most recently bound row, so every queued row is expected to
            // match it.
            ColumnDataRow cData = stmt.getLastBindRow();

            for (int i = 0; i < paramsCount ; i++) {
                short arguments = 0;
                ColumnData cd = cData.at(i);

                // An unknown mode means the parameter was never bound.
                if (cd.mode == ParameterMetaData.parameterModeUnknown) {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:You have to set bind value", "07002");
                }
            
                int type = cd.getParameterType();
                switch (type) {
                case Types.CHAR :
                case Types.VARCHAR :
                case 30 :
                case 20001 :
                case 20002 :
                    // The argument flag is 1 for character and byte-string types and 0 for all
                    // others.
                    arguments = 1;
                    break;
                default :
                }

                writeShort(ipcId, (short)i);
                writeShort(ipcId, (short)type);
                writeShort(ipcId, (short)toServerLang(cd._COL_LANG_ID)); // as on TCP
                writeShort(ipcId, arguments);
                writeShort(ipcId, (short)cd.getPrecision());
                estmateBufSize += cd.getPrecision();
                writeShort(ipcId, (short)cd.getScale());
                writeShort(ipcId, (short)cd.getParameterMode());
            }

            // execPrepareStatement compares this estimate with the free space before adding
            // another row to a round.
            stmt.setEstmateBufSize(estmateBufSize);
            return endBINARY(ipcId, 1699758848);
        } catch (IOException e) {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }

    private native void writeRowsBacket(int ipcId, int rows) throws IOException;
    private native void writeShort(int ipcId, short v);
    private native void writeShortE(int ipcId, short v);
    private native void writeSQL_CHAR(int ipcId, byte[] v);

    // Format: Length(2) GeometryType(1) Padding(3) Size(4)
    //         MinX(8) MinY(8) MaxX(8) MaxY(8) Data(N)
    final void writeSQL_GEOMETRY(Geometry v) throws SQLException {
        // A null geometry is written as a single zero long instead of a header.
        if (v == null) {
            writeLong(0);
        } else {
            // The length covers everything after itself: type 1, padding 3, size 4 and four 8-byte
            // bounds make 40, plus the data. For example, 16 data bytes give 56.
            writeShort(ipcId, (short)(40 + v.getSize()));
            writeByte((byte)v.geometryType());
            // Skipping three bytes leaves the padding that keeps the size field 4-byte aligned.
            skip(ipcId, 3);
            writeIntE(v.getSize());
            writeLongE(Double.doubleToLongBits(v.getMinX()));
            writeLongE(Double.doubleToLongBits(v.getMinY()));
            writeLongE(Double.doubleToLongBits(v.getMaxX()));
            writeLongE(Double.doubleToLongBits(v.getMaxY()));
            // Each supported shape writes its own coordinate data; other types fail after the
            // header is already written.
            switch (v.geometryType()) {
            case 1 :
                ((Point)v).writeSelf(this);
                break;
            case 2 :
                ((LineString)v).writeSelf(this);
                break;
            case 3 :
                ((Polygon)v).writeSelf(this);
                break;
            default :
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Geometric Type to OUT", "08S01");
            }
        }
    }

    private native void writeSQL_BINARY(int ipcId, byte[] v);
    private native void writeSQL_BYTES(int ipcId, byte[] v);
    private native void writeSQL_NIBBLE(int ipcId, byte[] v);

    private native void writeSQL_NULL(int ipcId);

    private native void writeSQLInt(int ipcId, int v) throws IOException;
    private native void writeSQLLong(int ipcId, long v) throws IOException;
    private native void writeSQLShort(int ipcId, short v) throws IOException;
    private native void writeSQLTimestamp(int ipcId, short year, short month, short day, short hour,
                                          short minute, short second, int nano);

    /**
     * A null value sends Short.MIN_VALUE as the year, with zero fields. Otherwise the legacy Date
     * fields are converted: the year adds 1900 and the month adds 1. Nanoseconds are scaled to
     * microseconds, so 123456789 becomes 123456.
     */
    private void writeTimestamp(int ipc_id, Timestamp v) {
        if (v == null) {
            writeSQLTimestamp(ipcId, Short.MIN_VALUE, (short)0, (short)0,
                              (short)0, (short)0, (short)0, 0);
        } else {
            writeSQLTimestamp(ipcId, (short)(v.getYear() + 1900), (short)(v.getMonth() + 1), (short)v.getDate(),
                              (short)v.getHours(), (short)v.getMinutes(), (short)v.getSeconds(), (int)(v.getNanos() * 0.001));
        }
    }

    /**
     * Skips the given number of bytes on the write side; the shape classes use it while writing.
     */
    final void wSkip(int skips) {
        skip(ipcId, skips);
    }

    /**
     * Called once from the static initializer after the library loads.
     */
    private static native void init();

    /**
     * Uses the channel handle, so the hash changes to Integer.MIN_VALUE after disconnect.
     */
    public int hashCode() {
        return ipcId;
    }
}
