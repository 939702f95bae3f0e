/*
 * Speaks the driver's request/reply protocol over one TCP socket. The constructor connects, checks
 * the greeting, handshakes and logs in. Each later method builds one request in the output stream,
 * flushes it and parses the reply from the input stream. Most requests share one shape: reset the
 * streams, write a protocol tag, a packet type and an eight-byte slot, then tagged fields, and
 * check that the reply begins with the same tag. afterExec turns statement replies into result
 * sets, update counts, out parameters or errors. I/O failures go through fireIOError, which nulls
 * the socket that other methods test as their connected flag.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * Telvirel Jdbc Driver For TCP/IP Connect
 */
class cmProtocolTCP extends cmProtocol
{
    /**
     * Reply buffer, walked item by item with readNext and getProtocol. Most requests reset it
     * before sending. disconnect and fatalClose set it to null.
     */
    private TelvirelInputStream ispIn = null;
    /**
     * Request buffer. After each flush its packet id is handed to readFromSock, and its timeStamp
     * feeds getIdleTime and the diagnostic text of protocol errors.
     */
    private TelvirelOutputStream ispOut = null;
    /**
     * Non-null only while connected. close, disconnect, execDirect, fatalClose and isClosed test
     * it before touching the streams.
     */
    protected Socket ispSocket = null;

    /**
     * Reads serverName and portNumber from prop, with defaults localhost and 20300, connects, then
     * runs pingIDC, handshake and connect in that order. User and password are upper-cased before
     * login. Greeting, port and socket failures surface as SQLState 08001. Handshake and login
     * errors are rethrown unchanged once the socket is closed.
     */
    cmProtocolTCP(Properties prop) throws SQLException
    {
        // Kept because connect reads databaseName and encoding from it and may store the
        // negotiated encoding back into it.
        this.prop = prop;

        String host = prop.getProperty("serverName", "localhost");
        String sport = prop.getProperty("portNumber", "20300");
        try
        {
            // An unparseable port throws NumberFormatException here, reported as a wrong port
            // number. An unknown host or refused connection is an IOException, reported as a
            // connect failure.
            ispSocket = new Socket(host, Integer.parseInt(sport));

            // enlarge the socket buffers and disable Nagle; failures are ignored
            try
            {
                ispSocket.setReceiveBufferSize(65536);
                ispSocket.setSendBufferSize(65536);
                ispSocket.setTcpNoDelay(true);
            }
            catch (Exception e)
            {
            }

            // The stream buffers take the sizes the socket actually reports, which the platform
            // may set differently from the 65536 requested above.
            ispIn = new TelvirelInputStream(ispSocket.getInputStream(), ispSocket.getReceiveBufferSize());
            ispOut = new TelvirelOutputStream(ispSocket.getOutputStream(), ispSocket.getSendBufferSize());

            // The greeting exchange comes before any tagged packet. A peer that does not answer
            // with the expected ready text is rejected before handshake or login is attempted.
            if (!pingIDC())
            {
                // Closing and clearing the socket marks the object unconnected, so close,
                // disconnect and execDirect return early.
                ispSocket.close();
                ispSocket = null;
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:This is NOT Telvirel Server " + host + ":" + sport, "08001");
            }

            // handshake throws SQLState 08004 when the reply tag differs, or the server's own
            // error through checkOk. Only after it succeeds is the login sent.
            handshake();
            this.connect( // userName password
                    prop.getProperty("user", "").toUpperCase(),
                    prop.getProperty("password", "").toUpperCase());
        }
        catch (SQLException e)
        {
            // a failed handshake or login closes the socket as well
            if (ispSocket != null)
            {
                try
                {
                    ispSocket.close();
                }
                catch (IOException ce)
                {
                }
                ispSocket = null;
            }
            throw e;
        }
        catch (NumberFormatException e)
        {
            ispSocket = null;
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Wrong port number:" + sport, "08001");
        }
        catch (IOException e)
        {
            ispSocket = null;
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Cannot make TCP/IP connect to: " + host + ":" + sport, "08001");
        }
    }

    /**
     * Consumes every item of a statement reply already loaded by readFromSock. Returns 1 when a
     * result set is involved, 0 for an update count or parameter count, and -1 when no item set
     * the value. Column descriptions build a new result set, row blocks append to the statement's
     * current one, and update counts are queued on the statement. A result code item either
     * updates fetch state or, for an error, gathers the error number and message and throws
     * SQLState HY000.
     */
    private int afterExec(TelvirelStatement stmt) throws SQLException
    {
        int colCount = 0;
        TelvirelResultSet rslt = null;

        // Stays -1 when the reply carries only items that do not set it, such as an explain plan.
        int ret = -1; // 0:UPDATE 1:SELECT

        while (ispIn.readNext())
        {
            switch (ispIn.getProtocol())
            {
            case 1682132051:
                // The item's long value is the column count. getMetaData then reads that many
                // column descriptions from the same reply.
                colCount = (int)ispIn.readLong();

                rslt = new TelvirelResultSet(stmt);
                getMetaData(rslt.getTableMetaData(colCount), colCount);
                ret = 1;
                break;

            // continue jumps straight back to readNext without reading any value for this item.
            case 1698909267:
                continue;

            // Sets ret to 0 and records the parameter count. stmt is cast to
            // TelvirelPreparedStatement, so only prepared statements may receive this item.
            case 1883458633:
                ret = 0;
                ((TelvirelPreparedStatement)stmt).setParamsCount((int)ispIn.readLong());
                break;

            // Like the first column-description item, but the result set is built for the prepared
            // statement with the column count passed to its constructor.
            case 1883458643:
                colCount = (int)ispIn.readLong();

                rslt = new TelvirelResultSet((TelvirelPreparedStatement)stmt, colCount);
                getMetaData(rslt.getTableMetaData(colCount), colCount);
                ret = 1;
                break;

            // For a non-select statement the value is an update count queued on the statement. For
            // a select, the result set made by an earlier reply is reused and colCount is
            // refreshed from its metadata.
            case 1699895123:
                if (!stmt.isSelect)
                {
                    stmt.add(new Integer((int)ispIn.readLong()));
                    ret = 0;
                }
                else
                {
                    rslt = stmt.getCurrentResultSet();
                    colCount = rslt.getTableMetaData().getColumnCount();
                    ret = 1;
                }
                break;

            // Both items carry an update count and switch the statement to non-select.
            case 1683117907:
            case 1884444499:
                stmt.isSelect = false;
                stmt.add(new Integer((int)ispIn.readLong()));

                ret = 0;
                break;

            // Row block. The long value is the number of rows that follow, and it also becomes the
            // result set's fetch size. For example, a value of 3 sets fetch size 3 and decodes
            // three rows, using the column count of the statement's current result set.
            case 1716672339:
                int rowToFetch = (int)ispIn.readLong();
                rslt = stmt.getCurrentResultSet();
                colCount = rslt.getTableMetaData().getColumnCount();
                rslt.setFetchSize(rowToFetch);

                for (int i = 1; i <= rowToFetch; i++)
                {
                    readRow(colCount, rslt);
                }
                ret = 1;
                break;

            // The plan text is attached to the current result set, and ret is left unchanged.
            case 1717063753:
                String plan = ispIn.readString();
                rslt = stmt.getCurrentResultSet();
                rslt.setExplainPlan(plan);
                break;

            // Result code item: an int code, usually followed by four padding bytes. The known
            // codes adjust the select flag or the fetch-complete flag. Any other code is an error
            // whose number and message follow in later items.
            case 1917143364:
                int rc = ispIn.readInt();
                switch (rc)
                {
                // Unlike the other known codes, this one consumes no padding.
                case 1916883538:
                    break;
                // Marks the statement as a select with rows still on the server. rslt must already
                // have been set by an earlier item of this reply.
                case 1917013588:
                    stmt.isSelect = true;
                    rslt.setFetchComplete(false);
                    ispIn.skip(4);
                    break;
                // All rows have been delivered, so the result set is flagged complete.
                case 1917604692:
                    rslt.setFetchComplete(true);
                    ispIn.skip(4);
                    break;
                // Plain success: only the padding is consumed.
                case 1917799263:
                    ispIn.skip(4);
                    break;
                case 1917865038:
                    rslt.setFetchComplete(false);
                    ispIn.skip(4);
                    break;
                // Reads the error number, then scans later items. Each message item's text is
                // appended to msg, and an error-number item replaces the number and ends the scan.
                default:
                    String msg = "";
                    int errorNo = ispIn.readInt();
                    while (ispIn.readNext())
                    {
                        if (ispIn.getProtocol() == 1917013343)
                        {
                            errorNo = ispIn.readInt();
                            break;
                        }
                        else if (ispIn.getProtocol() == 1917670215)
                        {
                            msg += ispIn.readString();
                        }
                    }
                    // Returns 1 at once, so no later items of the reply are read. The statement id
                    // is released before the result set is added.
                    if (errorNo == -1)
                    {
                        // error number -1 carries a message that is handed back as a result set
                        rslt = new ABCheckResultSet(msg);
                        returnStatementId(stmt.getStatementId());
                        stmt.addResultSet(rslt);
                        ret = 1;
                        return ret;
                    }
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg, "HY000", errorNo);
                }
                break;

            // Out-parameter block. The cast means only callable statements may receive it.
            case 1699696640:
                bindOutParam((TelvirelCallableStatement)stmt);
                break;

            // Server-sent message. The text is printed to standard error and an acknowledgement
            // with the same tag is sent. The next packet is then read into ispIn, so the loop
            // carries on over the new data.
            case 1934643796:
                System.err.print(ispIn.readString());
                ispOut.reset();
                ispOut.writeProtocol(1934643796);
                ispOut.writeType(1347571540);
                ispOut.skip(8);
                try
                {
                    ispOut.flush();
                    ispIn.readFromSock(ispOut.getPackId());
                }
                catch (IOException e)
                {
                    fireIOError(e);
                }
                break;
            // An unrecognized item tag aborts the whole reply with an SQLException that has no
            // SQLState.
            default:
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:NO HANDLE _AFTEREXEC_BUFFER");
            }
        }
        return ret;
    }

    /**
     * Reads the out-parameter block. After eight skipped bytes comes a short count. Each parameter
     * then has a short position, length and type, followed by its value aligned to eight bytes.
     * The position selects the ColumnData in the statement's cData; its type id is overwritten
     * with the server's type before setOut stores the value. Unknown types throw SQLState 08S01.
     */
    private void bindOutParam(TelvirelCallableStatement stmt) throws SQLException
    {
        ColumnDataRow cData = stmt.cData;
        ispIn.skip(8);

        int outColCount = ispIn.readShort();
        for (int i = 1; i <= outColCount; i++)
        {
            // Adding pos & 1 rounds an odd offset up to even: pos 13 becomes 14, while 14 stays
            // 14.
            ispIn.pos += ispIn.pos & 1; // 2 Bytes aligned

            ColumnData cd = cData.at(ispIn.readShort());

            // len is read for every parameter but passed on only for type 20001.
            int len = ispIn.readShort();
            int type = ispIn.readShort();

            cd._COL_TYPE_ID = type;

            ispIn.allign8();
            switch (type)
            {
            case Types.NULL:
                cd.setOut(ispIn.readSQL_NULL());
                break;
            case Types.CHAR: // 같음
            case Types.VARCHAR:
                cd.setOut(ispIn.readSQL_CHAR(getCharSetCode()));
                break;

            case Types.REAL:
                cd.setOut(ispIn.readFloat());
                break;
            // FLOAT shares the decoder used for NUMERIC and DECIMAL, while REAL goes through
            // readFloat.
            case Types.FLOAT:
                cd.setOut(ispIn.readSQL_FLOAT());
                break;
            case Types.DOUBLE:
                cd.setOut(ispIn.readDouble());
                break;
            case Types.NUMERIC: // 같음
            case Types.DECIMAL:
                cd.setOut(ispIn.readSQL_FLOAT());
                break;

            case Types.SMALLINT:
                cd.setOut(ispIn.readShortE());
                break;

            case Types.INTEGER:
                cd.setOut(ispIn.readIntE());
                break;
            case Types.BIGINT:
                cd.setOut(ispIn.readLongE());
                break;

            // Type 9 is decoded by readTimestamp, which yields null for its NULL marker year.
            case 9:
                cd.setOut(readTimestamp());
                break;

            // The interval reading is boxed as a Double.
            case 10:
                cd.setOut(new Double(ispIn.readSQL_TIMEINTERVAL()));
                break;

            case 20002:
                cd.setOut(ispIn.readSQL_NIBBLE());
                break;

            case 30:
                cd.setOut(ispIn.readSQL_BINARY());
                break;

            case 20001:
                cd.setOut(ispIn.readSQL_BYTES(len));
                break;

            case 10003:
                cd.setOut(readSQL_GEOMETRY());
                break;

            default:
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes", "08S01");
            }
        }
    }

    /**
     * Same check with no extra text in front of the server's message.
     */
    private void checkOk(int rc) throws SQLException
    {
        checkOk(rc, "");
    }

    /**
     * rc is a result code already read from ispIn. The success code only consumes its four padding
     * bytes. Any other code is an error: its number is read next, message items are appended to
     * msg, and an error-number item replaces the number and stops the scan. A non-success code
     * always throws, with SQLState HY000 and the error number as vendor code.
     */
    private final void checkOk(int rc, String msg) throws SQLException
    {
        if (rc == 1917799263)
        {
            ispIn.skip(4);
            return;
        }

        int errorNo = ispIn.readInt();
        while (ispIn.readNext())
        {
            if (ispIn.getProtocol() == 1917013343)
            {
                errorNo = ispIn.readInt();
                break;
            }
            else if (ispIn.getProtocol() == 1917670215)
            {
                msg += ispIn.readString();
            }
        }
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg, "HY000", errorNo);
    }

    /**
     * Releases one server statement by sending its id in a free request, then checking the reply's
     * result code. Negative ids, or an object with no socket, return without sending. uniqueid is
     * written in the tag position before the id. An IOException here is ignored instead of going
     * through fireIOError.
     */
    void close(int id, int uniqueid) throws SQLException
    {
        if (ispSocket == null || id < 0)
        {
            return;
        }
        try
        {
            ispIn.reset();
            ispOut.reset();
            ispOut.writeProtocol(1179796805);
            ispOut.writeType(1347571540);
            ispOut.skip(8);
            ispOut.writeProtocol(uniqueid);
            ispOut.writeType(1431064135);
            ispOut.writeLong(id);
            ispOut.flush();
            ispIn.readFromSock(ispOut.getPackId());

            if (ispIn.getProtocol() != 1179796805)
            {
                // The input buffer is cleared before the protocol error is raised.
                ispIn.reset();
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmFREE_PROTOCOL => " + cmProtocol.protocolToString(ispIn.getProtocol()), "08S01");
            }
            // The first item of the reply holds the result code, and checkOk throws unless it is
            // success.
            ispIn.readNext();
            checkOk(ispIn.readInt());
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Frees every statement whose stmtId slot is set, scanning ids 0 to 1023 and passing mode to
     * close for each. A server error on one statement is ignored so the rest are still freed. Any
     * other exception stops the scan and is rethrown as SQLState 08S01.
     */
    void closeAll(int mode) throws SQLException
    {

        for (int i = 0; i < 1024; i++)
        {
            if (stmtId[i])
            {
                try
                {
                    this.close(i, mode);
                }
                catch (SQLException e)
                {
                }
                catch (Exception ex)
                {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + ex.getMessage(), "08S01");
                }
            }
        }
    }

    /**
     * Sends the login request: version fields, the client name, databaseName (default mydb), user
     * and password, with strings encoded in the current charset code. Each reply item is then
     * applied: byte order for both streams, the charset, an output buffer size, the server version
     * string and the result code. Returns 0 on success; every failure is thrown, I/O ones as
     * SQLState 08S01.
     */
    final int connect(String user, String passwd) throws SQLException
    {
        try
        {
            // make CONNECT protocol
            ispOut.reset();
            ispOut.writeProtocol(1129270862);
            ispOut.writeType(1347571540);

            ispOut.skip(8);
            ispOut.writeProtocol(1666598226);
            ispOut.writeType(1431064135);
            ispOut.writeVersion((short)3, (short)3, 0);
            ispOut.writeProtocol(1665354825);
            ispOut.writeString("JDBC", charSetCode);

            ispOut.writeProtocol(1665417806);
            ispOut.writeString(prop.getProperty("databaseName", "mydb"), charSetCode);

            ispOut.writeProtocol(1666536274);
            ispOut.writeString(user, charSetCode);
            ispOut.writeProtocol(1666209604);
            ispOut.writeString(passwd, charSetCode);

            ispOut.writeProtocol(1666469204);
            ispOut.writeType(1431064135);
            ispOut.writeLong(0);

            ispOut.flush();
            // Unlike the statement requests, this reply is read without a packet id.
            ispIn.readFromSock();

            if (ispIn.getProtocol() != 1129270862)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmCONNECT_PROTOCOL => " + cmProtocol.protocolToString(ispIn.getProtocol()), "08S01");
            }

            while (ispIn.readNext())
            {
                switch (ispIn.getProtocol())
                {
                case 1665483844:
                    // A value of 1 selects big-endian. The flag is copied into both streams so all
                    // later multi-byte fields follow the server's byte order.
                    isBigEndian = ispIn.readLong() == 1;
                    ispIn.isBigEndian = isBigEndian;
                    ispOut.isBigEndian = isBigEndian;
                    break;

                case 1666403916: // ENCODING : 시스템 환경에서 얻은 것.
                    // An encoding property overrides the server's value. The server's string is
                    // still read first, because Java evaluates the default argument before the
                    // call, so the reply stays in step.
                    String lang = prop.getProperty("encoding", ispIn.readString());
                    // Only these names are accepted, each mapped to a charset code. Any other
                    // encoding fails the login with SQLState 08S01.
                    if (lang.equals("KO16KSC5601") || lang.equals("KSC5601"))
                    {
                        setCharSetCode(30000);
                    }
                    else if (lang.equals("US7ASCII"))
                    {
                        setCharSetCode(20000);
                    }
                    else if (lang.equals("KOI8-R"))
                    {
                        setCharSetCode(20866);
                    }
                    else if (lang.equals("CP1251"))
                    {
                        setCharSetCode(1251);
                    }
                    else if (lang.equals("MS949"))
                    {
                        setCharSetCode(60000);
                    }
                    else
                    {
                        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel JDBC driver unsupport this encode" + lang, "08S01");
                    }

                    // The name in use is saved into prop for later readers. A value the user
                    // supplied is left as is.
                    if (!prop.containsKey("encoding"))
                    {
                        prop.setProperty("encoding", lang); // connection's encode info
                    }
                    break;

                case 1665291590:
                    ispOut.sureBufSize((int)ispIn.readLong());
                    break;
                case 1665355092:
                    // The value is read only to move past it.
                    ispIn.readLong();
                    break;
                case 1666598226:
                    // Example: shorts 5 and 1 and int 20 give the string 5.1.20.
                    versionString = String.valueOf(ispIn.readShort()) + '.' + String.valueOf(ispIn.readShort()) + '.' + String.valueOf(ispIn.readInt());
                    break;
                case 1917143364:
                    // msg starts as a space and the upper-cased user name, and the server's
                    // message parts are appended after it. With user USER1 and server text denied,
                    // the error reads " USER1denied".
                    checkOk(ispIn.readInt(), " " + user);
                    break;
                // A message item outside an error is ignored.
                case 1917670215:
                    break;
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Not HANDLE cmPROTOL:" + ispIn.getProtocol() + cmProtocol.protocolToString(ispIn.getProtocol()), "08S01");
                } // switch
            }
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
        return 0;
    }

    //return current Thread
    Thread currentThread()
    {
        return this.ispOut.currentThread;
    }

    /**
     * Sends a disconnect packet without waiting for a reply and closes the socket. Whatever
     * happens, it then drops the streams, properties and statement-id table, so later calls that
     * check ispSocket return early.
     */
    void disconnect() throws SQLException
    {
        if (ispSocket == null)
        {
            return;
        }
        try
        {
            // make disconnect protocol
            ispOut.reset();
            ispIn.reset(); // clear pending data in Istream
            ispOut.writeProtocol(1145652046);
            ispOut.writeType(1347571540);
            ispOut.skip(8);
            ispOut.flush();
            ispSocket.close();
        }
        catch (IOException e)
        {

        }
        finally
        {
            ispSocket = null;
            ispOut = null;
            ispIn = null;

            prop = null;

            stmtId = null;
        }
    }

    /**
     * Runs SQL that returns no rows and yields its update count, sending statement id 0. The reply
     * may carry only a result code, a count, an error number and a message; any other item is
     * rejected as not an update. A non-success result code throws with the collected message and
     * number. With no socket it returns 0 without sending anything.
     */
    int execDirect(String sql) throws SQLException
    {
        int count = 0;
        int ret = -1;

        if (ispSocket == null)
        {
            return 0;
        }

        try
        {
            ispOut.reset(); // make buffer clear !!
            ispIn.reset();

            ispOut.writeProtocol(1162103122);
            ispOut.writeType(1347571540);
            ispOut.skip(8);

            ispOut.writeProtocol(1683180884);
            ispOut.writeString(sql, getCharSetCode());
            ispOut.writeProtocol(1683179844);
            ispOut.writeType(1431064135);

            ispOut.writeLong(0);

            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());

            if (ispIn.getProtocol() != 1162103122)
            {
                // The error text carries the request time, this object's hash code, the SQL and a
                // dump of the received buffer.
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol =>  cmEXECDIRECT_PROTOCOL :" + cmProtocol.protocolToString(ispIn.getProtocol()) + "\ntime:"
                        + new Timestamp(ispOut.timeStamp).toString() + " con:" + hashCode() + "\n DIRECT_SQL: " + sql + "\n DUMP###>: " + ispIn.toString(), "08S01");
            }

            String msg = "";
            // errorNo stays 0 when the reply has no error-number item.
            int errorNo = 0;

            while (ispIn.readNext())
            {
                switch (ispIn.getProtocol())
                {

                case 1917143364:
                    ret = ispIn.readInt();
                    ispIn.skip(4); // skip Padding
                    break;

                case 1683117907:
                    count = (int)ispIn.readLong();
                    break;

                case 1917013343:
                    errorNo = ispIn.readInt();
                    break;
                case 1917670215:
                    msg = ispIn.readString();
                    break;
                default:
                    // errorNo holds any error number seen earlier in this reply, or 0.
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Tnis isn't update statement: " + sql, "HY000", errorNo);
                }
            }
            // any result other than OK is reported as an error
            if (ret != 1917799263)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg, "HY000", errorNo);
            }
        }
        catch (IOException e)
        {
            fireIOError(e);
        }

        return count;
    }



    /**
     * Requests the next fetchSize rows of statement id and reads reply packets until that many
     * rows arrive or a result code ends the fetch. Rows are appended to rslt through readRow using
     * colCount. Example: with fetch size 100, replies of 60 and then 40 rows take two reads. A
     * completion code after 60 rows stops after one read and marks rslt complete.
     */
    void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException
    {
        int fetchSize = rslt.getFetchSize();
        ispOut.reset();
        ispOut.writeProtocol(1179927368);
        ispOut.writeType(1347571540);
        ispOut.skip(8);
        ispOut.writeProtocol(1716734276);
        ispOut.writeType(1431064135);
        ispOut.writeLong(id);
        ispOut.writeProtocol(1716672339);
        ispOut.writeType(1431064135);
        ispOut.writeLong(fetchSize);

        try
        {
            ispIn.reset();
            ispOut.flush();

            // Each pass reads one packet for the same packet id and subtracts the rows it carried,
            // so the requested rows may arrive across several packets.
            while (fetchSize > 0)
            {
                ispIn.readFromSock(ispOut.getPackId());

                if (ispIn.getProtocol() != 1179927368)
                {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmFETCH_PROTOCOL =>" + cmProtocol.protocolToString(ispIn.getProtocol()), "08S01");
                }

                while (ispIn.readNext())
                {
                    switch (ispIn.getProtocol())
                    {
                    case 1716672339:
                        int rowToFetch = (int)ispIn.readLong();
                        fetchSize -= rowToFetch;
                        for (int i = 1; i <= rowToFetch; i++)
                        {
                            readRow(colCount, rslt);
                        }
                        break;

                    case 1917143364:
                        int rc = ispIn.readInt();
                        switch (rc)
                        {
                        case 1917013588:
                            ispIn.skip(4);
                            break;
                        case 1917865038:
                            // The fetch stops here, but the result set is not marked complete.
                            fetchSize = 0;
                            ispIn.skip(4);
                            break;
                        case 1917604692:
                            rslt.setFetchComplete(true);
                            fetchSize = 0;
                            ispIn.skip(4);
                            break;
                        // checkOk returns only for the plain success code; every other code
                        // throws.
                        default:
                            checkOk(rc);
                            break;
                        }
                        break;
                    case 1717063753:
                        String plan = ispIn.readString();
                        rslt.setExplainPlan(plan);
                        break;
                    default:
                        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:NO HANDLE _EXEC_FETCH_LOST_BUFFER");
                    }
                }
            }
        }
        catch (IOException e)
        {
            fireIOError(e);
        }
    }

// 0:UPDATE 1:SELECT
/*
* 부분으로 나눈다.
*/
    int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {
        // Executes a prepared statement and sends its bound rows in as many requests as needed.
        // Each request carries the statement id, the fetch size for selects, a row-count slot, the
        // parameter metadata if it has changed, and then as many rows as fit. Each reply goes
        // through afterExec, and the last one's result is returned. A server error clears the
        // statement's queued batch rows before it is rethrown.
        int ret = -1;
        int id = -1;
        // Counts the bound rows still to send and drives the do-while loop.
        int rowsCount = stmt.getRowsCount();
        int rowsBacket ;

        do
        {
            rowsBacket = 0;
            try
            {
                ispOut.reset(); // make buffer clear !!
                ispIn.reset();

                ispOut.writeProtocol(1163412803);
                ispOut.writeType(1347571540);
                ispOut.skip(8);

                ispOut.writeProtocol(1699957060);
                ispOut.writeType(1431064135);
                id = stmt.getStatementId();
                ispOut.writeLong(id);

                //Fatch size send
                if(stmt.isSelect)
                {
                    ispOut.writeProtocol(1716672339);
                    ispOut.writeType(1431064135);
                    ispOut.writeLong(stmt.getFetchSize());
                }

                ispOut.writeProtocol(1699895123);
                ispOut.writeType(1431064135);
                // The row-count field's offset is remembered so the number of rows actually
                // written can be patched in after the loop.
                int mark = ispOut.count;
                ispOut.skip(8);

                if (stmt.getParamsCount() != 0)
                {
                    // Metadata is resent only after it changes. writeParameterMetaData also
                    // refreshes the size estimate the loop below relies on.
                    if (stmt.isMetaChange )
                    {
                        writeParameterMetaData(stmt);
                        stmt.isMetaChange = false;
                    }
                    rowsBacket = 0;

                    // A row is added only while the estimated row size from writeParameterMetaData
                    // is below the free output buffer space, but each request carries at least one
                    // row (the buffer grows for it).
                    while( rowsCount > 0 && ( rowsBacket == 0 || stmt.getEstmateBufSize() < ispOut.getFreeBufferSize() ) )
                    {
                        writeBindingValues(stmt);
                        rowsCount--;
                        rowsBacket++;
                    }
                }

                // Example: with 5 rows of which 3 fit, 3 is patched here and rowsCount drops to 2,
                // so the do-while sends a second request carrying the remaining 2.
                ispOut.writeLongTo(mark, rowsBacket);

                ispOut.flush();

                ispIn.readFromSock(ispOut.getPackId());

                if (ispIn.getProtocol() != 1163412803)
                {
                    throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmERROR_PROTOCOL =>" + cmProtocol.protocolToString(ispIn.getProtocol()), "08S01");
                }
                // Each request's reply is parsed before the next batch is built, so a server error
                // stops the remaining rows from being sent.
                ret = afterExec(stmt);

            }
            catch (IOException e)
            {
                fireIOError(e);
            }
            catch (SQLException e)
            {
                // a refused execution leaves no rows queued for the next one
                stmt.bind_ins_forbatch.clear();
                throw e;
            }
        }while(rowsCount > 0);
        
        return ret;
    }

    // 0:UPDATE 1:SELECT
    int execSQL(TelvirelStatement stmt, String sql) throws SQLException
    {
        // Executes plain SQL under a newly allocated statement id, always sending the statement's
        // fetch size, and returns afterExec's result. On a server error a positive id is handed
        // back and the error is rethrown. An I/O error tears the connection down through
        // fireIOError.
        int ret = -1;
        int id = stmt.newStatementId();
        try
        {
            ispOut.reset(); // make buffer clear !!
            ispIn.reset();
            ispOut.writeProtocol(1162103122);
            ispOut.writeType(1347571540);
            ispOut.skip(8);

            ispOut.writeProtocol(1683180884);
            ispOut.writeString(sql, getCharSetCode());
            ispOut.writeProtocol(1683179844);
            ispOut.writeType(1431064135);
            ispOut.writeLong(id);
        
            //Fatch size send
            ispOut.writeProtocol(1716672339);
            ispOut.writeType(1431064135);
            ispOut.writeLong(stmt.getFetchSize());
                
            ispOut.flush();
        
            ispIn.readFromSock(ispOut.getPackId());
        
            if (ispIn.getProtocol() != 1162103122)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmEXECDIRECT_PROTOCOL ==>" + cmProtocol.protocolToString(ispIn.getProtocol()) + "\ntime:"
                            + new Timestamp(ispOut.timeStamp).toString() + " con:" + hashCode() + "\n" + sql + "\n DUMP###>: " + ispIn.toString(), "08S01");
            }
            ret = afterExec(stmt);
        }
        catch (IOException e)
        {
            fireIOError(e);
        }
        catch (SQLException se)
        {
            if (id > 0)
            {
                returnStatementId(id);
            }
            throw se;
        }
        return ret;
    }

    /**
     * Closes both streams and the socket, ignoring every I/O failure, and clears the same fields
     * as disconnect without sending anything. Returns at once when the object is already closed.
     */
    void fatalClose()
    {
        if (ispSocket == null)
        {
            return;
        }
        try
        {
            try
            {
                ispOut.close();
            }
            catch (IOException e)
            {
            }

            try
            {
                ispIn.close();
            }
            catch (IOException e)
            {
            }

            ispSocket.close();
        }
        catch (IOException e)
        {

        }
        finally
        {
            ispSocket = null;
            ispOut = null;
            ispIn = null;

            prop = null;

            stmtId = null;
        }
    }

    /**
     * Turns an IOException into SQLState 08S01. A null message is reported as read time out. The
     * pooled connection, if any, is told first, then everything is closed. It always throws, so no
     * code after a call to it runs.
     */
    private final void fireIOError(IOException ioe) throws SQLException
    {
        String msg = ioe.getMessage();
        msg = msg == null ? "read time out" : msg;
        SQLException sex = new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + msg, "08S01");

        if (pooledConnection != null)
        {
            pooledConnection.fireConnectionFatalError(sex);
        }

        fatalClose();

        throw sex;
    }

    public long getIdleTime()
    {
        // Milliseconds since the later of the last send and last receive. Example: out stamp 1000,
        // in stamp 1500 and current time 4000 give 2500.
        return System.currentTimeMillis() - ((ispOut.timeStamp > ispIn.timeStamp) ? ispOut.timeStamp : ispIn.timeStamp);
    }

    /**
     * Reads count column descriptions into positions 0 upward of tMetaData. Each description is an
     * 8-aligned name, then, after realignment, six longs passed to setTYPE_ID, setLANG_ID,
     * setFLAG_ID, setPREC_ID, setSCAL_ID and setNULL_ID. Each long is preceded by eight skipped
     * bytes.
     */
    private void getMetaData(TableMetaData tMetaData, int count) throws SQLException
    {
        for (int i = 0; i < count; i++)
        {
            ispIn.allign8();
            ispIn.skip(8);

            ColumnMetaData cmd = new ColumnMetaData(charSetCode, ispIn.readSTRG());

            ispIn.allign8();
            ispIn.skip(8);
            cmd.setTYPE_ID((int)ispIn.readLong());

            ispIn.skip(8);
            cmd.setLANG_ID((int)ispIn.readLong());

            ispIn.skip(8);
            cmd.setFLAG_ID((int)ispIn.readLong());

            ispIn.skip(8);
            cmd.setPREC_ID((int)ispIn.readLong());

            ispIn.skip(8);
            cmd.setSCAL_ID((int)ispIn.readLong());

            ispIn.skip(8);
            cmd.setNULL_ID((int)ispIn.readLong());

            tMetaData.set(i, cmd);
        }
    }

    public int getSoTimeout() throws SocketException
    {
        // The value read is cached in ioTimeout, which ping(int) restores after a temporary
        // timeout.
        ioTimeout = ispSocket.getSoTimeout();
        return ioTimeout;
    }

    /**
     * Sends the service handshake and checks that the reply carries the same tag, throwing
     * SQLState 08004 if not. The first item's result code then goes to checkOk. I/O failures
     * become 08S01. The constructor calls it before connect.
     */
    private void handshake() throws SQLException
    {
        try
        {
            // write cmHS_SVC_PROTOCOL
            ispOut.writeProtocol(1397051990);
            ispOut.writeType(1347571540);
            ispOut.skip(8);
            ispOut.flush();

            ispIn.readFromSock();
            if (ispIn.getProtocol() != 1397051990)
            {
                ispIn.reset();
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmHS_SVC_PROTOCOL =>" + cmProtocol.protocolToString(ispIn.getProtocol()), "08004");
            }
            ispIn.readNext();
            this.checkOk(ispIn.readInt());

        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage(), "08S01");
        }
    }

    /**
     * A connected object still counts as closed if the server does not answer a ping. synchronized
     * serializes concurrent isClosed calls on this object.
     */
    public synchronized boolean isClosed()
    {
        if (ispSocket != null)
        {
            return !ping();
        }
        return true;
    }

    /**
     * Sends a bare ping packet and reports whether the reply has the same tag. Any exception,
     * including a timeout or a NullPointerException after the streams are dropped, yields false.
     */
    public boolean ping()
    {
        try
        {
            ispOut.writeProtocol(1094929998);
            ispOut.writeType(1347571540);
            ispOut.skip(8);
            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());
            return ispIn.getProtocol() == 1094929998;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Returns the round-trip time in milliseconds, or -1 on failure. A positive timeout applies
     * only to this ping, after which ioTimeout is put back. Zero or less keeps the current
     * timeout. Example: timeout 500 and a reply after 12 ms return 12.
     */
    public int ping(int timeout)
    {
        long start = System.currentTimeMillis();
        int ret = -1;

        try
        {
            if (timeout > 0)
            {
                ispSocket.setSoTimeout(timeout);
            }
            ret = ping() ? (int)(System.currentTimeMillis() - start) : -1;

            if (timeout > 0)
            {
                ispSocket.setSoTimeout(ioTimeout);
            }
        }
        catch (SocketException se)
        {
            ret = -1;
        }

        return ret;
    }

    /**
     * Writes the raw greeting bytes from Constants.IDC_INET and reads Constants.IDC_PROTO_CNT
     * bytes back. The answer, built with the platform's default charset, must equal the ready text
     * exactly. Any other answer or any exception returns false.
     */
    boolean pingIDC()
    {
        try
        {
            ispOut.reset();
            ispOut.write(Constants.IDC_INET);
            ispOut.flush();
            byte[] b_proto_buffer = new byte[Constants.IDC_PROTO_CNT];
            ispIn.read(b_proto_buffer, 0, Constants.IDC_PROTO_CNT);
            return new String(b_proto_buffer).equals("IDC_READY");
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Sends an XA request with function code 2 for resource manager rmid, a limit of 1024 ids and
     * the given flags. The reply holds a count followed by that many XIDs. A negative count is
     * thrown as ABXAException with that code. Protocol and I/O failures become XAER_RMERR.
     */
    Xid[] processXArecover(int rmid, long flags) throws XAException
    {
        Xid[] recoverXID = new Xid[0];
        int ret = 0;
        try
        {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1480672077);
            ispOut.writeType(1347571540);
            ispOut.skip(8);

            ispOut.writeProtocol(2017872196);
            ispOut.writeType(1397313108);
            ispOut.writeInt(2);
            // align8 pads after the int so the next tag starts on an eight-byte boundary.
            ispOut.align8();

            ispOut.writeProtocol(2018658628);
            ispOut.writeType(1397313108);
            ispOut.writeInt(rmid);
            ispOut.align8();

            ispOut.writeProtocol(2017676884);
            ispOut.writeType(1397509703);
            ispOut.writeLong(1024); //max_size

            ispOut.writeProtocol(2017872967);
            ispOut.writeType(1397509703);
            ispOut.writeLong(flags);

            ispOut.flush(); // write end
            ispIn.readFromSock(ispOut.getPackId());

            if (ispIn.getProtocol() != 1480672077)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmXA_PROTOCOL => " + cmProtocol.protocolToString(ispIn.getProtocol()));
            }

            ispIn.readNext();
            ret = ispIn.readInt();

            if (ret < 0)
            {
                throw new ABXAException(ret);
            }

            //Get start XID list

            recoverXID = new Xid[ret];
            // Four bytes after the count are read and discarded before the first XID.
            ispIn.readInt(); // dummy
            // XIDs fill the array from the end backwards: with a count of 3, reads go to indexes
            // 2, 1 and 0.
            for (int i = ret; i > 0; i--)
            {
                recoverXID[i - 1] = readXID();
            }

        }
        catch (SQLException se)
        {
            // SQLExceptions raised inside the try become XAER_RMERR. The ABXAException for a
            // negative count is not caught here and passes through unchanged.
            throw new ABXAException(XAException.XAER_RMERR);
        }
        catch (IOException ie)
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }

        return recoverXID;

    }

    /**
     * Sends one XA call: the function code funcId, the XID when one is given, the resource manager
     * id and the flags. Only the first reply item is examined. A return-value item yields its int,
     * a result code goes through checkOk and leaves 0 on success, and a resource manager item is
     * read without changing the result. Any other item leaves 0. I/O failures become SQLExceptions
     * without SQLState.
     */
    int processXid(Xid id, int funcId, int rmid, long flags) throws SQLException
    {
        int ret = 0;
        try
        {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1480672077);
            ispOut.writeType(1347571540);
            ispOut.skip(8);

            // write xa_func
            ispOut.writeProtocol(2017872196);
            ispOut.writeType(1397313108);
            ispOut.writeInt(funcId);
            ispOut.align8();

            // write XID
            if (id != null)
            {
                ispOut.writeXid(id);
            }

            //write rm id
            ispOut.writeProtocol(2018658628);
            ispOut.writeType(1397313108);
            ispOut.writeInt(rmid);
            ispOut.align8();

            ispOut.writeProtocol(2017872967);
            ispOut.writeType(1397509703);
            ispOut.writeLong(flags);

            ispOut.flush(); // write end
            ispIn.readFromSock(ispOut.getPackId());

            if (ispIn.getProtocol() != 1480672077)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmXA_PROTOCOL => " + cmProtocol.protocolToString(ispIn.getProtocol()));
            }

            ispIn.readNext();

            switch (ispIn.getProtocol())
            {
            case 2018657620:
                ret = ispIn.readIntE();
                break;
            case 1917143364:
                checkOk(ispIn.readInt());
                break;
            case 2018658628:
                rmid = ispIn.readInt();
                break;
            }
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:" + e.getMessage());
        }

        return ret;
    }

    final void rAlign8()
    {
        // This and the other short wrappers below (readDouble, readIntE, readLongE, rSkip,
        // wAlign8, writeByte and the rest) let package code such as the geometry classes, which
        // receive this object, work on the streams.
        ispIn.allign8();
    }

    final double readDouble()
    {
        return ispIn.readDouble();
    }

    final int readIntE()
    {
        return ispIn.readIntE();
    }

    long readLongE()
    {
        return ispIn.readLongE();
    }

    /**
     * Decodes one row. It skips the row item header, reads each column with the reader chosen by
     * that column's type in rslt's metadata, and appends the finished row. Unlike bindOutParam,
     * CHAR and VARCHAR use different readers and FLOAT is read as BigDecimal. An unknown type
     * throws 08S01 and the partial row is not added.
     */
    private void readRow(int colCount, TelvirelResultSet rslt) throws SQLException
    {
        ispIn.readNext(); // for rowBuffer
        ispIn.skip(8);

        TelvirelRow row = new TelvirelRow(colCount);

        Object col = null;
        for (int i = 1; i <= colCount; i++)
        {
            int type = rslt.getTableMetaData().getColumnType(i);
            // The precision is used only for type 20001, as the byte length passed to
            // readSQL_BYTES.
            int len = rslt.getTableMetaData().getPrecision(i);

            switch (type)
            {
            case Types.NULL:
                col = ispIn.readSQL_NULL();
                break;

            case Types.CHAR:
                col = ispIn.readSQL_CHAR(getCharSetCode());
                break;
            case Types.VARCHAR:
                col = ispIn.readSQL_VARCHAR(getCharSetCode());
                break;

            case Types.REAL:
                col = ispIn.readSQL_REAL();
                break;
            case Types.FLOAT:
                col = ispIn.readBigDecimal();
                break;
            case Types.DOUBLE:
                col = ispIn.readSQL_DOUBLE();
                break;
            case Types.NUMERIC: // =
            case Types.DECIMAL:
                col = ispIn.readBigDecimal();
                break;

            case Types.SMALLINT:
                col = ispIn.readSQL_SMALLINT();
                break;
            case Types.INTEGER:
                col = ispIn.readSQL_INTEGER();
                break;
            case Types.BIGINT:
                col = ispIn.readSQL_BIGINT();
                break;

            case 9:
                col = readTimestamp();
                break;
            case 10:
                col = new Double(ispIn.readSQL_TIMEINTERVAL());
                break;

            case 20002:
                col = ispIn.readSQL_NIBBLE();
                break;
            case 30:
                col = ispIn.readSQL_BINARY();
                break;
            case 20001:
                col = ispIn.readSQL_BYTES(len);
                break;
            case 10003:
                col = readSQL_GEOMETRY();
                break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes", "08S01");
            }
            row.add(col);
        }
        rslt.addRow(row);
    }

    /**
     * Reads a geometry value. After 8-alignment, a type byte is read and 47 more header bytes are
     * skipped. Types 1, 2 and 3 are then built by Point, LineString and Polygon from the bytes
     * that follow. Types 0 and 4 to 7 give null, and any other type throws 08S01.
     */
    private final Geometry readSQL_GEOMETRY() throws SQLException
    {
        rAlign8();
        int type = ispIn.readByte();
        rSkip(47);
        switch (type)
        {
        case 0:
        case 4:
        case 5:
        case 6:
        case 7:
            return null;

        case 1:
            return new Point(this); //모양: ((127))

        case 2:
            return new LineString(this); //모양: ((0 0, 10 10, 20 30))

        case 3:
            return new Polygon(this); //모양 ((5 6, 0 0, 1 1), (1 1, 1 1, 2 2))
        }
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Unsuported Geometric type", "08S01");

    }

    private Timestamp readTimestamp() throws SQLException
    {
        // Layout: short year, then bytes for month, day, hour, minute and second, one pad byte,
        // and microseconds as an int.
        ispIn.allign4();

        int year = ispIn.readShortE();
        byte month = ispIn.readByte();
        byte day = ispIn.readByte();
        byte hour = ispIn.readByte();
        byte minute = ispIn.readByte();
        byte second = ispIn.readByte();

        // After the two-byte year and five single bytes, this pad byte puts the microsecond int on
        // a 4-byte boundary.
        ispIn.skip(1);

        int micro = ispIn.readIntE();

        // a year of -32768 marks a NULL timestamp
        if (year == -32768)
        {
            // All fields are read before the null check, so the stream moves past the whole value
            // either way.
            return null;
        }
        // Timestamp's constructor takes a zero-based month and the year minus 1900. Example: month
        // byte 3 becomes 2, and 250 microseconds become 250000 nanoseconds.
        month--;

        return new Timestamp(year - 1900, month, day, hour, minute, second, micro * 1000);
    }

    //XID ~[read]
    private final XID readXID() throws XAException
    {
        //for xid.xid.formatId
        if (2019050566 != ispIn.readInt())
        {
            // Each XID field is an int tag checked against its expected value, four pad bytes and
            // a long. Any tag mismatch is reported as XAER_RMERR.
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        long formatId = ispIn.readLong();

        //for xid.xid.gtrid_length
        if (2019050567 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        int gidLen = (int)ispIn.readLong();

        //for xid.xid.bqual_length
        if (2019050562 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        int bqLen = (int)ispIn.readLong();

        //for xid.xid.data
        if (2019050564 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        // After the data tag and its padding, eight more bytes are skipped before the raw id
        // bytes.
        ispIn.skip(8);

        //real read
        byte[] globalId = ispIn.readBytes(gidLen);
        // The branch qualifier bytes follow the global id bytes directly. Both lengths come from
        // the length fields read above.
        byte[] branchId = ispIn.readBytes(bqLen);

        return new XID(formatId, globalId, branchId, 0);
    }

    public void resetIdleTimer()
    {
        // Both stamps get the same instant, so getIdleTime restarts from zero.
        ispOut.timeStamp = System.currentTimeMillis();
        ispIn.timeStamp = ispOut.timeStamp;
    }

    final void rSkip(int skips)
    {
        ispIn.skip(skips);
    }

    /**
     * Marks the statement state as PREPARED before sending, and allocates a new id for it. The
     * reply is parsed by afterExec.
     */
    int setPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {
        // The state is set before anything is sent, so it stays PREPARED even if the request
        // fails.
        int ret = -1;
        int id = stmt.newStatementId();
        stmt.setState(TelvirelStatement.STMT_STATE_PREPARED);

        try
        {
            ispOut.reset(); // make buffer clear !!
            ispIn.reset();

            ispOut.writeProtocol(1347568976);
            ispOut.writeType(1347571540);
            ispOut.skip(8);

            ispOut.writeProtocol(1884507476);
            ispOut.writeString(stmt.sqlStmt, getCharSetCode());

            ispOut.writeProtocol(1884506436);
            ispOut.writeType(1431064135);
            ispOut.writeLong(id);

            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());

            if (ispIn.getProtocol() != 1347568976)
            {
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:invalid protocol : cmPREPARE_PROTOCOL ==>" + cmProtocol.protocolToString(ispIn.getProtocol()) + "\ntime:"
                        + new Timestamp(ispOut.timeStamp).toString() + " con:" + hashCode() + "\nPREP_SQL:" + stmt.sqlStmt + "\nDUMP###>: " + ispIn.toString(), "08S01");
            }
            ret = afterExec(stmt);
        }

        catch (IOException e)
        {
            // Server errors from afterExec propagate without handing back the new id, unlike
            // execSQL.
            fireIOError(e);
        }

        return ret;
    }

    public void setSoTimeout(int i) throws SocketException
    {
        // The value is cached so ping(int) can restore it after a temporary timeout.
        ispSocket.setSoTimeout(i);
        ioTimeout = i;
    }

    final void wAlign8()
    {
        ispOut.align8();
    }

    /**
     * Writes one bound row as a length-marked block: the parameter count, then for each parameter
     * its index as a short and its value, encoded by the type recorded in the batch row.
     * writeMarkLegth fills in the length slot reserved by mark and skip(8). Unknown types throw
     * 08S01.
     */
    private void writeBindingValues(TelvirelPreparedStatement stmt) throws SQLException, IOException
    {
        ispOut.writeProtocol(1699759104);
        ispOut.writeType(1112100441);
        ispOut.mark(); // for mark length
        ispOut.skip(8);

        ColumnDataRow cData = stmt.getBatchRow();

        int paramsCount = stmt.getParamsCount(); // hard_prepare count
        ispOut.writeShort((short)paramsCount);

        for(int i = 0 ; i < paramsCount ; i++)
        {
            ColumnData cd = cData.at(i);
            ispOut.writeShort((short)i);
            switch (cData.getParameterType(i))
            {
            case Types.NULL:
                ispOut.writeSQL_NULL();
                break;

            case Types.BIGINT:
                ispOut.writeSQLLong(cd.getlong());
                break;
            case Types.INTEGER:
                ispOut.writeSQLInt(cd.getint());
                break;
            case Types.SMALLINT:
                ispOut.writeSQLShort(cd.getshort());
                break;
            case Types.REAL:
                // REAL and FLOAT values both go out through writeFloat.
                ispOut.writeFloat(cd.getfloat());
                break;
            case Types.FLOAT:
                ispOut.writeFloat(cd.getfloat());
                break;
            case Types.DOUBLE:
                ispOut.writeDouble(cd.getdouble());
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                //BigDecimal 지원하면 들어가야 할 부분
                ispOut.writeSQL_NULL();
                break;

            case 30:
                ispOut.writeSQL_BINARY((byte[])cd.get());
                break;
            case 20001:
                ispOut.writeSQL_BYTES((byte[])cd.get());
                break;
            case Types.CHAR:
            case Types.VARCHAR:
                // an OUT value read back by an earlier execution is a String
                ispOut.writeSQL_CHAR(cd.get() instanceof String ? stringToBytes((String)cd.get()) : (byte[])cd.get());
                break;
            case 20002:
                ispOut.writeSQL_NIBBLE((byte[])cd.get());
                break;
            case 9:
                ispOut.writeTimestamp((java.sql.Timestamp)cd.get());
                break;
            case 10003:
                writeSQL_GEOMETRY((Geometry)cd.get());
                break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal TelvirelTypes OUT", "08S01");
            }
        }

        ispOut.writeMarkLegth();
    }

    final void writeByte(byte x)
    {
        ispOut.writeByte(x);
    }

    final void writeIntE(int v)
    {
        ispOut.writeIntE(v);
    }

    final void writeLongE(long v)
    {
        ispOut.writeLongE(v);
    }

    /**
     * Writes the parameter descriptions from the last bound row: seven shorts per parameter
     * (position, type, server language, argument count, precision, scale and mode) inside a
     * length-marked block. It also sets a size estimate of 32 plus every precision, which
     * execPrepareStatement compares with free buffer space. Example: two VARCHAR parameters of
     * precision 10 and 20 give 62.
     */
    private void writeParameterMetaData(TelvirelPreparedStatement stmt) throws SQLException
    {
        ispOut.writeProtocol(1699758848);
        ispOut.writeType(1112100441);
        ispOut.mark(); // for mark length ..
        ispOut.skip(8);
        int estmateBufSize = 32; //header count
        int paramsCount = stmt.getParamsCount(); // hard_prepare count
        ispOut.writeShort((short)paramsCount);

        ColumnDataRow cData = stmt.getLastBindRow();// type data capture

        for (int i = 0; i < paramsCount; i++)
        {
            ColumnData cd = cData.at(i);

            // An unknown mode means the parameter was never bound. This is reported as SQLState
            // 07002 before anything for this parameter is written.
            if (cd.mode == ParameterMetaData.parameterModeUnknown)
            {
                // Thrown partway through the block, so the output buffer holds an incomplete
                // request. execPrepareStatement resets the buffer before its next request.
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:You have to set bind value", "07002");
            }

            int type = cd.getParameterType();
            short arguments;
            switch (type)
            {
            case 30:
            case 20001:
            case 20002:
            case Types.CHAR:
            case Types.VARCHAR:
                // Character and byte types declare one argument; all other types declare none.
                arguments = 1; // argument
                break;
            default:
                arguments = 0;
            }
            ispOut.writeShort((short)i); //col position
            ispOut.writeShort((short)type); //data_type;
            ispOut.writeShort((short)toServerLang(cd._COL_LANG_ID)); // col lang
            ispOut.writeShort(arguments); // argument count
            ispOut.writeShort((short)cd.getPrecision()); // precision
            estmateBufSize += cd.getPrecision();
            ispOut.writeShort((short)cd.getScale()); // scale
            ispOut.writeShort((short)cd.getParameterMode()); // flag
        }
        ispOut.writeMarkLegth();
        stmt.setEstmateBufSize(estmateBufSize);
    }

    /**
     * A null geometry is written as a zero long. Otherwise the length short is 40 plus the shape
     * size, covering the type byte, 3 pad bytes, the size int and four bounding doubles written as
     * raw bits. The shape then writes its own points. Example: size 16 gives a length of 56.
     */
    final void writeSQL_GEOMETRY(Geometry v) throws SQLException
    {
        if (v == null)
        {
            ispOut.writeLong(0);
        }
        else
        {
            ispOut.writeShort((short)(40 + v.getSize()));
            writeByte((byte)v.geometryType()); //type
            wSkip(3);
            writeIntE(v.getSize()); //size
            writeLongE(Double.doubleToLongBits(v.getMinX()));
            writeLongE(Double.doubleToLongBits(v.getMinY()));
            writeLongE(Double.doubleToLongBits(v.getMaxX()));
            writeLongE(Double.doubleToLongBits(v.getMaxY()));

            // Only types 1 to 3 are written. For any other type the header is already in the
            // buffer when the exception is thrown.
            switch (v.geometryType())
            {
            case 1:
                ((Point)v).writeSelf(this); //모양: ((127))
                break;
            case 2:
                ((LineString)v).writeSelf(this); //모양: ((0 0, 10 10, 20 30))
                break;
            case 3:
                ((Polygon)v).writeSelf(this); //모양 ((5 6, 0 0, 1 1), (1 1, 1 1, 2 2))
                break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Illegal Geometric Type to OUT", "08S01");
            }
        }
    }

    void wSkip(int skips)
    {
        ispOut.skip(skips);
    }

}
