/*
 * Implements java.sql.Connection around a protocol object, cm, that is chosen from the connection
 * properties; SQL text, statement ids and fetch requests are forwarded to it under this
 * connection's monitor. The constructor picks the TCP or IPC transport and then sets autocommit
 * from AUTO_COMMIT. From then on the txMode field gates commit, rollback, savepoints and
 * autocommit changes, and XA mode refuses all of these local calls. Statements, savepoints and
 * metadata get a reference back to this connection and call its package-private methods such as
 * execSQL, execFetch and closeStatament. close either disconnects or, once a pooled connection is
 * attached, resets the session and notifies the pool.
 */
package Telvirel.jdbc.driver;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class TelvirelConnection implements Connection, Constants
{

    /**
     * Static, so one map is shared by every connection in the JVM; getTypeMap creates it lazily
     * and hands out that same instance, and setTypeMap always throws.
     */
    protected static Map typeMap;
    public static final int TX_NC_MODE = 0; // Non-Chained Local Transaction
                                            // Mode
    public static final int TX_AC_MODE = 1; // AutoCommit Mode
    /**
     * setTxXA is the only method here that selects this mode; after that, commit, rollback,
     * savepoints and any change of autocommit throw with SQLState 01S02.
     */
    public static final int TX_XA_MODE = -1; // Global XA Transaction Mode
    /**
     * Set to null by close on a plain connection; isClosed, ping and hashCode treat null as
     * closed.
     */
    cmProtocol cm;
    /**
     * Codes read from the CONNTYPE property; the constructor accepts only TCP_CM and IPC_CM, so
     * UNIX_CM reaches its default branch and is rejected.
     */
    public static final int TCP_CM = 1;
    public static final int UNIX_CM = 2;
    public static final int IPC_CM = 3;
    protected int connectionType = TCP_CM;
    protected String database = null;
    protected SQLException se = null;
    /**
     * Set by setConnect when the session is switched to another user; close on a pooled connection
     * reconnects as the property user and clears it.
     */
    private boolean isUserChange = false;

    /**
     * The Properties object from the constructor, held by reference; getUser, getCatalog and
     * getURL read it, and setCatalog writes databaseName into it.
     */
    protected Properties prop;
    /**
     * Changed only after setTransactionIsolation's statement succeeds; the initial READ_COMMITTED
     * value is never sent to the server by this class.
     */
    protected int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
    protected int txMode = TX_AC_MODE;
    public int version = 3;

    /**
     * Head of the warning chain; addWarning appends through setNextWarning, which adds at the end
     * of the chain.
     */
    protected SQLWarning warnings = null;

    /**
     * Uses cm's hash while it is open and the identity hash after close nulls cm, so the hash code
     * of a closed plain connection changes.
     */
    public int hashCode()
    {
        if (cm != null)
            return cm.hashCode();
        return super.hashCode();
    }

    /**
     * Always fails, because a connection can only be built from Properties.
     */
    public TelvirelConnection() throws SQLException
    {
        throw new SQLException("Unsupported by Telvirel JDBC !");
    }

    /**
     * Example: CONNTYPE "3" gives IPC_CM; with no CONNTYPE, serverName "ipc" in any case gives
     * IPC_CM and "db1" gives TCP_CM. CONNTYPE must parse as an int, and serverName must be present
     * when CONNTYPE is absent.
     */
    public TelvirelConnection(Properties properties) throws SQLException
    {
        prop = properties;
        if (properties.containsKey("CONNTYPE"))
        {
            connectionType = Integer.parseInt(properties
                    .getProperty("CONNTYPE"));
        }
        else
        {
            connectionType = (properties.getProperty("serverName")
                    .equalsIgnoreCase("IPC")) ? IPC_CM : TCP_CM;
        }

        // cm is created here before any session command is sent; every other method here relies on
        // it being set.
        switch (connectionType)
        {
        case TCP_CM:
            cm = new cmProtocolTCP(prop);
            break;
        case IPC_CM:
            cm = new cmProtocolIPC(prop);
            break;
        default:
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  CONNTYPE= "
                            + connectionType);
        }
        // Forces the server session into autocommit so that it matches the initial txMode of
        // TX_AC_MODE; setAutoCommit below only sends a command when the requested value differs
        // from that mode. Any failure here is ignored.
        try
        {
            cm.execDirect("alter session set autocommit=true");
        }
        catch (Exception ex)
        {

        }
        // Defaults to "1". Only "0", "F" and "FALSE", in any case, turn autocommit off; any other
        // value, such as "no", leaves it on.
        String sautocommit = properties.getProperty("AUTO_COMMIT", "1")
                .toUpperCase();
        setAutoCommit(!(sautocommit.equals("0") || sautocommit.equals("F") || sautocommit.equals("FALSE")));
    }

    void addWarning(SQLWarning warn)
    {
        if (warnings != null)
            warnings.setNextWarning(warn);
        else
            warnings = warn;
    }

    /**
     * Same appending rule as the overload above, wrapping the text in a new SQLWarning.
     */
    synchronized void addWarning(String warn)
    {
        if (warnings != null)
            warnings.setNextWarning(new SQLWarning(warn));
        else
            warnings = new SQLWarning(warn);
    }

    public void clearWarnings() throws SQLException
    {
        warnings = null;
    }

    public synchronized void close() throws SQLException
    {
        // A second close, or the call from finalize after an explicit close, returns here and does
        // nothing.
        if (cm == null)
            return;
        else if (cm.pooledConnection == null)
        {
            // plain connection
            cm.disconnect();
            cm = null;
        }
        else
        {
            // pooled connection
            if (isClosed())
            {
                // The physical link is already closed, so it is dropped rather than handed back to
                // the pool.
                cm.disconnect();
                cm = null;
            }
            else
            {
                // Failures during cleanup are swallowed so that the finally block still restores
                // the user and notifies the pool.
                try
                {
                    // Closes the connection's open statements with the same close code that
                    // releaseSavepoint and closeStatament use.
                    cm.closeAll(1799637316);
                    // An open local transaction is rolled back and the warnings cleared, so the
                    // next borrower from the pool starts with no uncommitted work and an empty
                    // chain.
                    if (getAutoCommit() == false)
                    {
                        rollback();
                        clearWarnings();
                    }
                }
                catch (SQLException sqle)
                {
                    // skip
                }
                finally
                {
                    // restore the original user before returning to the pool
                    if (isUserChange)
                    {
                        // Reverses setConnect by logging the session back in as the user from the
                        // properties before the connection returns to the pool.
                        cm.execDirect("connect " + prop.getProperty("user")
                                + '/' + prop.getProperty("password"));
                        isUserChange = false;
                    }
                    // cm stays non-null here, so the physical link remains open for reuse by the
                    // pool.
                    cm.pooledConnection.fireConnectionClosed();
                }
            }
        }
    }

    /**
     * Accepts only the two listed close codes; the id is handed back to cm before the close
     * request is sent. Any other code throws 01S02, and a closed connection (null cm) does
     * nothing.
     */
    synchronized void closeStatament(int stmtID, int how) throws SQLException
    {
        if (cm != null)
        {
            switch (how)
            {
            case 1799571780:
            case 1799637316:
            {
                cm.returnStatementId(stmtID);
                cm.close(stmtID, how);
                break;
            }
            default:
            {
                throw new SQLException(
                        "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Wrong method of close statement",
                        "01S02");
            }
            }
        }
    }

    /**
     * Sends "commit" whenever the mode is not XA, including in autocommit mode.
     */
    public synchronized void commit() throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");
        cm.execDirect("commit");
    }

    public synchronized Statement createStatement() throws SQLException
    {
        return new TelvirelStatement(this);
    }

    /**
     * Only scroll-sensitive types or updatable concurrency are rejected; for example
     * TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY is passed on to TelvirelStatement.
     */
    public synchronized Statement createStatement(int resultSetType,
            int resultSetConcurrency) throws SQLException
    {
        if ((resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)
                || (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE))
        {
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel driver does not support this Method.",
                    "IM001");
        }
        return new TelvirelStatement(this, resultSetType, resultSetConcurrency);
    }

    public synchronized Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createStatment + Holdable",
                "IM001");
    }

    /**
     * This method and the forwarding methods below are synchronized, so statements that share this
     * connection send their requests to cm one at a time.
     */
    synchronized int execDirect(String sqlCommand) throws SQLException
    {
        return cm.execDirect(sqlCommand);
    }

    synchronized void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException
    {
        cm.execFetch(rslt, colCount, id);
    }

    synchronized int execPrepareStatement(TelvirelPreparedStatement prstmt) throws SQLException
    {
        return cm.execPrepareStatement(prstmt);
    }

    synchronized int execSQL(TelvirelStatement stmt, String sql) throws SQLException
    {
        return cm.execSQL(stmt, sql);
    }

    /**
     * Closes the connection when it is garbage-collected; this goes through the same pooled or
     * plain path as an explicit close.
     */
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /**
     * Derived from txMode alone, so both TX_NC_MODE and TX_XA_MODE report false.
     */
    public synchronized boolean getAutoCommit()
    {
        return txMode == TX_AC_MODE;
    }

    /**
     * Returns "mydb" when databaseName was never set, either in the properties or through
     * setCatalog.
     */
    public String getCatalog()
    {
        return prop.getProperty("databaseName", "mydb");
    }

    synchronized int getCharSetCode()
    {
        return cm.getCharSetCode();
    }

    public synchronized int getHoldability() throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getHoldability",
                "IM001");
    }

    public synchronized long getIdleTime()
    {
        return cm.getIdleTime();
    }

    public synchronized DatabaseMetaData getMetaData() throws SQLException
    {
        return new TelvirelDatabaseMetaData(this);
    }

    synchronized int getQueryTimeout() throws SQLException
    {
        return cm.getQueryTimeout();
    }

    synchronized int getStatementId() throws SQLException
    {
        return cm.getStatementId();
    }

    public int getTransactionIsolation() throws SQLException
    {
        return transactionIsolation;
    }

    int getTxMode()
    {
        return txMode;
    }

    public Map getTypeMap() throws SQLException
    {
        if (typeMap == null)
            typeMap = new Hashtable(0);
        return typeMap;
    }

    /**
     * Rebuilt from the current properties on each call, so it reflects later setCatalog changes to
     * databaseName.
     */
    String getURL()
    {
        return aTokenizer.getUrl(prop);
    }

    public synchronized String getUser() throws SQLException
    {
        return prop.getProperty("user");
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return warnings;
    }

    /**
     * A null cm, left by close on a plain connection, counts as closed without asking the server.
     */
    public synchronized boolean isClosed() throws SQLException
    {
        return cm != null ? cm.isClosed() : true;
    }

    public boolean isReadOnly() throws SQLException
    {
        return false;
    }

    /**
     * Rewrites JDBC escapes in one pass. Example: "  {call proc(?)}" loses its leading spaces,
     * "{call " becomes "execute ", and the closing brace is dropped, giving "execute proc(?)".
     * "{fn now()}" keeps its text but loses its braces, giving "fn now()".
     */
    public String nativeSQL(String sql) throws SQLException
    {
        int sqlLength = sql.length();
        StringBuffer nativeSql = new StringBuffer(sqlLength);
        StringBuffer tokenBuf = new StringBuffer(sqlLength);

        // parse sql string
        boolean in_string = false;
        char c;

        // Only space characters are trimmed from the start; tabs and newlines are copied to the
        // output.
        int i = 0;
        // check leading white spaces
        while (i < sqlLength && (c = sql.charAt(i)) == ' ')
        {
            i++;
        }
        while (i < sqlLength)
        {
            c = sql.charAt(i);

            // Inside a quoted literal every character, braces included, is copied unchanged until
            // the next quote; a doubled quote closes the literal and at once opens a new one.
            if (in_string)
            {
                nativeSql.append(c);
                if (c == '\'') // end of string
                    in_string = false;
                i++;
                continue;
            }

            if (c == '\'') // beginning of string
            {
                nativeSql.append(c);
                in_string = true;
                i++;
                continue;
            }

            // The brace itself is never copied, and spaces right after it are skipped whatever the
            // keyword turns out to be.
            if (c == '{') // escape token '{keyword'
            {
                tokenBuf.setLength(0);
                i++;
                // check white spaces
                while (i < sqlLength && (c = sql.charAt(i)) == ' ')
                {
                    i++;
                }
                int start = i;
                // Reads up to four characters, or fewer near the end of the text, so "{ca" leaves
                // "ca", which does not match.
                for (int j = 0; j < 4 && i < sqlLength; j++)
                {
                    tokenBuf.append(sql.charAt(i++));
                }
                if (tokenBuf.toString().equalsIgnoreCase("call"))
                {
                    nativeSql.append("execute ");
                    i++; // skip the char following the token
                }
                else
                    i = start; // any other escape keeps its text
                continue;
            }

            // Every closing brace outside quotes is dropped, whether or not an opening brace came
            // before it.
            if (c == '}') // end of escape token
            {
                i++;
                continue;
            }

            // other chars
            nativeSql.append(c);
            i++;
        }

        return nativeSql.toString();
    }

    /**
     * Returns false without a round trip once close has nulled cm.
     */
    public synchronized boolean ping()
    {
        return cm != null ? cm.ping() : false;
    }

    /**
     * Returns -1 when cm is null; otherwise the result comes from cm.ping(handlingtime).
     */
    public synchronized int ping(int handlingtime)
    {
        return cm != null ? cm.ping(handlingtime) : -1;
    }

    public synchronized CallableStatement prepareCall(String sql) throws SQLException
    {
        return new TelvirelCallableStatement(this, sql);
    }

    public synchronized CallableStatement prepareCall(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support stored procedures with result sets.",
                "IM001");
    }

    public synchronized CallableStatement prepareCall(String sql,
            int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support prepareCall",
                "IM001");
    }

    public synchronized PreparedStatement prepareStatement(String sql)
            throws SQLException
    {
        return new TelvirelPreparedStatement(this, sql);
    }

    public PreparedStatement prepareStatement(String sql,
            int autoGeneratedKeys) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support prepareStatement",
                "IM001");
    }

    public synchronized PreparedStatement prepareStatement(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException
    {

        if ((resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)
                || (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE))
        {
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel driver does not support this Method.",
                    "IM001");
        }
        return new TelvirelPreparedStatement(this, sql, resultSetType,
                resultSetConcurrency);
    }

    public synchronized PreparedStatement prepareStatement(String sql,
            int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support  prepareStatement",
                "IM001");
    }

    public synchronized PreparedStatement prepareStatement(String sql,
            int[] columnIndexes) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support prepareStatement",
                "IM001");
    }

    public synchronized PreparedStatement prepareStatement(String sql,
            String[] columnNames) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support prepareStatement",
                "IM001");
    }

    /**
     * Frees the savepoint's id through the same return-then-close sequence, with the same close
     * code, that closeStatament uses for statements.
     */
    public synchronized void releaseSavepoint(Savepoint savepoint)
            throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");

        cm.returnStatementId(savepoint.getSavepointId());
        cm.close(savepoint.getSavepointId(), 1799637316);
    }

    public synchronized void resetIdleTimer()
    {
        cm.resetIdleTimer();

    }

    public synchronized void returnStatementId(int stmtId) throws SQLException
    {
        cm.returnStatementId(stmtId);
    }

    public synchronized void rollback() throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");
        cm.execDirect("rollback");
    }

    public synchronized void rollback(Savepoint savepoint) throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");
        // Rolls back by the savepoint's name, so it relies on the name that TelvirelSavepoint
        // reports.
        cm.execDirect("rollback to savepoint "
                + savepoint.getSavepointName());
    }

    /**
     * Does nothing when the setting is unchanged, so no round trip is made; a real change is
     * refused in XA mode.
     */
    public synchronized void setAutoCommit(boolean dbtxsetting) throws SQLException
    {
        if (getAutoCommit() != dbtxsetting)
        {
            if (txMode == TX_XA_MODE)
                throw new SQLException(
                        "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                        "01S02");
            // The server command is sent before txMode is updated, so if it throws, getAutoCommit
            // still reports the old setting. Example: false sends "alter session set
            // autocommit=false" and then moves txMode to TX_NC_MODE.
            cm.execDirect("alter session set autocommit=" + dbtxsetting);

            // This does not recurse back here, because setTxMode only calls setAutoCommit when the
            // target mode is XA.
            setTxMode(dbtxsetting ? TX_AC_MODE : TX_NC_MODE);

        }
    }

    public synchronized void setCatalog(String catalog)
    {
        prop.setProperty("databaseName", catalog);
    }

    synchronized void setConnect(String user, String password) throws SQLException
    {
        // getUser reads the unchanged properties, so the check is always against the user the
        // connection was opened with, ignoring case; switching back to that user sends nothing.
        if (getUser().equalsIgnoreCase(user))
            return;
        cm.execDirect("connect " + user + '/' + password);
        // Marks the session so that closing a pooled connection logs it back in as the original
        // user.
        isUserChange = true;
    }

    public synchronized void setHoldability(int holdability) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setHoldability",
                "IM001");
    }

    /**
     * Once a pool is attached, close returns the connection to the pool instead of disconnecting
     * it.
     */
    synchronized void setPooledConnection(ABPooledConnection pc)
    {
        cm.pooledConnection = pc;
    }

    synchronized int setPrepareStatement(TelvirelPreparedStatement prstmt) throws SQLException
    {
        return cm.setPrepareStatement(prstmt);
    }

    public synchronized void setQueryTimeout(int secs) throws SQLException
    {
        cm.setQueryTimeout(secs);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        if (readOnly == true)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support read-only mode.",
                    "IM001");
    }

    public synchronized Savepoint setSavepoint() throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");
        // The savepoint is built with a null name; any naming or id assignment is left to
        // TelvirelSavepoint.
        return new TelvirelSavepoint(this, null);
    }

    public synchronized Savepoint setSavepoint(String name) throws SQLException
    {
        if (txMode == TX_XA_MODE)
            throw new SQLException(
                    "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
                    "01S02");

        return new TelvirelSavepoint(this, name);
    }

    public synchronized void setTransactionIsolation(int v) throws SQLException
    {
        // If autocommit is on, it is switched off before the level statement is sent and restored
        // in the finally block. Example: with autocommit on and SERIALIZABLE, the server receives
        // autocommit=false, the level statement, then autocommit=true, and transactionIsolation
        // becomes 8.
        boolean mode = getAutoCommit();
        if (mode)
            setAutoCommit(false);

        try
        {
            switch (v)
            {
            case Connection.TRANSACTION_READ_COMMITTED:
                cm.execDirect("set transaction isolation level READ COMMITTED ");
                break;
            case Connection.TRANSACTION_REPEATABLE_READ:
                cm.execDirect("set transaction isolation level REPEATABLE READ ");
                break;
            case Connection.TRANSACTION_SERIALIZABLE:
                cm.execDirect("set transaction isolation level SERIALIZABLE ");
                break;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                // Refused before anything is sent to the server, but the finally block still
                // restores the autocommit setting.
                throw new SQLException(
                        "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support TRANSACTION_READ_UNCOMMITTED ",
                        "01S02");
            default:
                throw new SQLException(
                        "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support this level.",
                        "01S02");
            }
            // Reached only when one of the three supported levels was sent without an exception,
            // so a refused or failed level keeps the previous value.
            transactionIsolation = v;
        }
        finally
        {
            // autocommit is restored whether the level was set or refused
            setAutoCommit(mode);
        }
    }

    void setTxMode(int txMode) throws SQLException
    {
        // When entering XA from autocommit, setAutoCommit(false) runs while txMode is still
        // TX_AC_MODE, so its XA guard does not trip; it briefly sets TX_NC_MODE, which the next
        // line overwrites.
        if (getAutoCommit() && txMode == TX_XA_MODE)
        {
            setAutoCommit(false);
        }
        this.txMode = txMode;
    }

    void setTxXA() throws SQLException
    {
        setTxMode(TX_XA_MODE);
    }

    /**
     * Always throws, so the shared map from getTypeMap can only change through the instance that
     * method returns.
     */
    public void setTypeMap(Map arg0) throws SQLException
    {
        throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setTypeMap.",
                "IM001");
    }

    // JDBC 4 methods: not supported
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Like the other JDBC 4 methods below, this always throws with SQLState IM001 instead of
        // returning a default value.
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support unwrap", "IM001");
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isWrapperFor", "IM001");
    }
    public Clob createClob() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createClob", "IM001");
    }
    public java.sql.Blob createBlob() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createBlob", "IM001");
    }
    public NClob createNClob() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createNClob", "IM001");
    }
    public SQLXML createSQLXML() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createSQLXML", "IM001");
    }
    /**
     * Throws instead of returning false, so callers that check validity through isValid get an
     * exception; ping and ping(int) are the liveness checks this class provides.
     */
    public boolean isValid(int timeout) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isValid", "IM001");
    }
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // The interface allows only SQLClientInfoException here, so the failed-property map is
        // passed as null.
        throw new SQLClientInfoException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClientInfo", "IM001", null);
    }
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        throw new SQLClientInfoException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setClientInfo", "IM001", null);
    }
    public String getClientInfo(String name) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getClientInfo", "IM001");
    }
    public Properties getClientInfo() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getClientInfo", "IM001");
    }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createArrayOf", "IM001");
    }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support createStruct", "IM001");
    }
    public void setSchema(String schema) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setSchema", "IM001");
    }
    public String getSchema() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getSchema", "IM001");
    }
    public void abort(Executor executor) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support abort", "IM001");
    }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setNetworkTimeout", "IM001");
    }
    /**
     * Every JDBC 4 method from unwrap to here throws, so network timeouts are not available;
     * setQueryTimeout is the timeout control this class forwards to cm.
     */
    public int getNetworkTimeout() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getNetworkTimeout", "IM001");
    }
}
