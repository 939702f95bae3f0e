package Telvirel.jdbc.driver;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Statement of the Telvirel driver.
 * The list itself holds the pending results of the last execution.
 */
public class TelvirelStatement extends ArrayList implements Statement,Constants
{     
	
	static final int CLOSE_CURRENT_RESULT=1;
	static final int KEEP_CURRENT_RESULT=2;
	static final int CLOSE_ALL_RESULTS=3;
	
	static final int RETURN_GENERATED_KEYS=1;
	static final int NO_GENERATED_KEYS=2;

	static final int EXECUTE_OK =0;
	static final int SUCCESS_NO_INFO=-2;
	static final int EXECUTE_FAILED =-3;
	
	static final int STMT_STATE_CLOSE=-1;
	static final int STMT_STATE_ALLOC=0;
	static final int STMT_STATE_PREPARED=1;
	static final int STMT_STATE_PROCEED=2;
	static final int STMT_STATE_COMPLETE=4;
	
	/**
	 * ArrayList Object (String)
	 */
	private ArrayList batches=null;
	/** ResultSet you can get 
	 *  Statement.getResultSet()
	 **/
	protected TelvirelResultSet cRS=null;
	/** 
	 * Statement id currently obtained from the connection.
	 **/
	int currentStatementId;
	/**
	 * FetchSize
	 **/
	private int fetchSize=4096;
	
	/**Connection this statement belongs to**/
	protected TelvirelConnection ispConn=null;
	public boolean isSelect=false;
	
	private int maxFieldSize=0;
	/**MaxRows of Statement**/
	private int maxRows=4096;
	/**
	 * Concurrency of ResultSet
	 **/
	int resultSetConcurrency=ResultSet.CONCUR_READ_ONLY;
	/**cursor holdability**/
	protected int resultSetHoldability=ResultSet.HOLD_CURSORS_OVER_COMMIT;
	/**
	 * Type of the ResultSet
	 */
	int resultSetType=ResultSet.TYPE_FORWARD_ONLY;
	/**
	 * server statement state
	 **/
	protected int state = STMT_STATE_CLOSE;


	protected SQLWarning warnings=null;

	/***
	 * Creates a statement on the given connection with a list capacity of 1.
	 */
	TelvirelStatement(TelvirelConnection aConn)throws SQLException
	{
		this(aConn,1);
	}
	
	
	/**
	 * Reads FETCH_ENOUGH from the connection properties into fetchSize. A value that is not a
	 * number only adds a warning to the connection and keeps the default of 4096. The state
	 * becomes ALLOC only after this step.
	 */
	TelvirelStatement(TelvirelConnection aConn,int size)throws SQLException
	{
		super(size);
		ispConn=aConn;
		try
		{
			if(aConn.prop.containsKey("FETCH_ENOUGH"))
				fetchSize=Integer.parseInt(aConn.prop.getProperty("FETCH_ENOUGH"));
		}catch(java.lang.NumberFormatException nfe)
		{aConn.addWarning("WARN: properties FETCH_ENOUGH are not correct:"
			    + nfe.getMessage());
		}
		state = STMT_STATE_ALLOC;
	}

	
	TelvirelStatement(TelvirelConnection aConn,int type, int concurrency)throws SQLException
	{
		this(aConn,1);
		
		// Only TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE are accepted, and only
		// CONCUR_READ_ONLY below. Anything else fails with SQLState 07009 after the statement has
		// already been built by this(aConn,1).
		switch(type)
		{
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				resultSetType=type;
				break;
			default:
				throw new  SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel cannot have ResultSet Type:"
							+type,"07009");
		}

		switch(concurrency)
		{
			case ResultSet.CONCUR_READ_ONLY:
				resultSetConcurrency=concurrency;
				break;
			default:
				throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel can have only "
							+" CONCUR_READ_ONLY","07009");
		}
	
	}
	
	/**
	 * This method adds the SQL statement to this Statement object's batch list.
	 * @param sql java.lang.String :SQL statement
	 * @exception SQLException:
	 * @see java.sql.Statement#addBatch(java.lang.String)
	 */
	public void addBatch(String sql) throws SQLException 
    {
        // The batch list is created on first use. Commands are stored trimmed, and a null sql
        // throws NullPointerException from trim().
        if(batches==null)batches=new ArrayList();  
		batches.add(sql.trim());
	}


    /**
     * Sets the current ResultSet
    */
    synchronized public void addResultSet(TelvirelResultSet rslt)
    {
        cRS=rslt;
    }

	public void addWarning(SQLWarning wm)
	{
		// setNextWarning appends to the end of the chain, so warnings keep the order in which they
		// were added.
		if(warnings!=null) warnings.setNextWarning(wm);
		else	warnings=wm;
	}

    /**
     * Clears the pending results and closes the current ResultSet.
     * @exception SQLException:
     * @see java.sql.Statement#cancel()
     */
	public void cancel() throws SQLException 
    {
        // clear results,
        super.clear();
        // Pending results are dropped before the current ResultSet is closed. Every execute method
        // calls this first, so results of an earlier execution never survive a new one.
        if(cRS!=null)
        { cRS.close();
            cRS=null;
        }
		
	}


    /**
     * This method empties this Statement object's current SQL batch.
     * @exception SQLException:
     * @see java.sql.Statement#clearBatch()
     */
	public void clearBatch() throws SQLException 
    { if(batches!=null) batches.clear(); 
    }


    /**
     * This method clears all the warnings reported on this Statement object.
     * @exception SQLException:
     * @see java.sql.Statement#clearWarnings()
     */
	public void clearWarnings() throws SQLException 
    {        warnings=null;    }


    /**
     * Releases this Statement; its current ResultSet, if one exists, is also closed.
     * @exception SQLException:
     * @see java.sql.Statement#close()
     */
	public synchronized void close() throws SQLException 
    {
		// A second close returns here, so closing twice never touches the ispConn that was set to
		// null.
		if ( state == STMT_STATE_CLOSE )
			return;
        if(cRS!=null)    cRS.close();
		state = STMT_STATE_CLOSE;
		// After this, getQueryTimeout and setQueryTimeout throw, and returnResultSetId does
		// nothing.
		ispConn = null;
		batches=null;
		cRS=null;
		clear();
	}


    /**
     * This method executes an SQL statement and indicates the form of the first result.
     * @param sql java.lang.String : the SQL statement
     * @return boolean : true if the first result is a ResultSet ; false if it is an update count or there are no results
     * @exception SQLException:
     * @see java.sql.Statement#execute(java.lang.String)
     */

	public boolean execute(String sql) throws SQLException 
   {
        // execSQL returning 0 means no ResultSet was produced, so the statement id goes straight
        // back to the connection. 1 means a ResultSet holds the id, so it is kept. Any other value
        // is HY000.
        cancel();
        switch(ispConn.execSQL(this,sql.trim()))
        {
        case EXECUTE_OK:
            ispConn.returnStatementId(currentStatementId);
            return false;
        case 1:
			return true;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid Execution","HY000");
        }
	}

    /**
     * Executes an SQL statement; a request for generated keys only adds a warning.
     * @param sql java.lang.String : the SQL statement
     * @param autoGeneratedKeys RETURN_GENERATED_KEYS or NO_GENERATED_KEYS
     * @return boolean : true if the first result is a ResultSet ; false if it is an update count or there are no results
     * @exception SQLException:
     * @see java.sql.Statement#execute(java.lang.String, int)
     */

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException 
	{
	    // RETURN_GENERATED_KEYS only adds a warning. Every other value is ignored, and the SQL
	    // runs as plain execute(sql).
	    switch(autoGeneratedKeys)
	    {
	    	case RETURN_GENERATED_KEYS:
	    		addWarning(new SQLWarning("Telvirel not support Auto ganarated key"));
	    		break;
	    	case NO_GENERATED_KEYS:
	    	default:
	    		break;
	    }
		return execute(sql); 
	}

    public boolean execute(String sql, int[] columnIndexes) throws SQLException 
    {
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support execute &  columnIndexes[]","IM001");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException 
    {
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support execute & columnNames[] ","IM001");
    }



    /**
     * This method submits a batch of commands to the database for execution.
     * @return int[] : an array of update counts containing one element for each command in the batch,
     * in the order in which commands were added to the batch
     * @exception SQLException:
     * @see java.sql.Statement#executeBatch()
	 * 
	 * throws BatchUpdateException at the first error that occurs
     */
	public int[] executeBatch() throws SQLException 
	{
		cancel();
		// A null or empty batch gives an empty array, but the autocommit warning below is still
		// added.
		int size=(batches!=null)?batches.size():0;
		int[] counts=new int[size];
		if(ispConn.getAutoCommit())
		{
			addWarning(new SQLWarning("executeBach do in Autocommit mode, DANGEROUSLY !!!"));
		}
		for(int i=0;i<size;)
		{ try{
				// remove(0) runs before execDirect, so each command leaves the batch whether it
				// succeeds or fails. i grows only after a success.
				int ret= ispConn.execDirect((String)batches.remove(0));
				// Negative results from execDirect are reported as -1.
				counts[i++]=(ret<0)? -1:ret;
			}catch(SQLException e)
			  {
				// Only the counts of commands that succeeded are returned. Example: with 5
				// commands and a failure on the 3rd, updates has length 2, and commands 4 and 5
				// stay in the batch.
				int[] updates=new int[i];
				for(int j=0;j<i;j++){ updates[j]=counts[j];}
				throw new BatchUpdateException(e.getMessage(),updates);
			  }		
		}
		return counts;
	}


    /**
     * This method executes an SQL statement that returns a single ResultSet.
     * @param sql java.lang.String : SQL statement to be sent to the database
     * @return java.sql.ResultSet : ResultSet  object that contains the data produced by the query
     * @exception SQLException:
     * @see java.sql.Statement#executeQuery(java.lang.String)
     */
	synchronized public ResultSet executeQuery(String sql) throws SQLException 
	{
		cancel();
		int ret = ispConn.execSQL(this,sql.trim());
		// Only a result of 1, meaning a ResultSet, is accepted. A statement that does not produce
		// one fails with HY000, its statement id given back to the connection as execute does.
		if(ret!=1)
		{
			if(ret==EXECUTE_OK) ispConn.returnStatementId(currentStatementId);
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid ResultSet","HY000");
		}
		return cRS;
	}


	/**
	 * Executes the statement directly and returns its update count.
	 ***/
	synchronized public int executeUpdate(String sql) throws SQLException 
	{
		cancel();
		// Unlike execute and executeQuery, the SQL is passed without trim().
		int ret = ispConn.execDirect(sql);
		// A count of 0 is a valid result. Only negative values fail.
		if(ret>=0)
		{
			return ret;
		}
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Invalid UpdateCount","HY000");
	}


	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException 
	{   
		 throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support executeUpdate","IM001");
	}


	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException 
	{
		 throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support executeUpdate","IM001");
	}


	public int executeUpdate(String sql, String[] columnNames) throws SQLException 
	{
		 throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support executeUpdate","IM001");	
	}


    /**
     * Release Statement
     **/
	protected void finalize() throws Throwable 
    {
        // Exceptions from close are swallowed so that super.finalize() still runs.
        try{close();}catch(Exception e){}
		super.finalize();
	}


	public Connection getConnection() 
	{   
		return ispConn;
	}


	TelvirelResultSet getCurrentResultSet(){        return cRS;    }

	public int getFetchDirection() throws SQLException 
	{  
		return ResultSet.FETCH_FORWARD;
	}

	public int getFetchSize() throws SQLException 
	{        
		return fetchSize;   
	}


	public ResultSet getGeneratedKeys() throws SQLException 
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getGeneratedKeys","IM001");
	}

	
	public int getMaxFieldSize() throws SQLException 
	{   
		 return maxFieldSize;
	}

	
	public int getMaxRows() throws SQLException 
	{    
		 return maxRows;
	}

	/**
	 * getMoreResults is not implemented and always returns false
	 **/
	public boolean getMoreResults() throws SQLException 
	{
		return false;
	}


    /**
     * Same as getMoreResults(); the parameter is ignored.
     * @param current one of CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS
     * @return   boolean, always false
     * @exception SQLException
     */
	public boolean getMoreResults(int current) throws SQLException 
    {        return getMoreResults();
    }

    /**
     * Returns the Connection's query timeout in seconds.
     * @return int : the current query timeout limit in seconds
     * @exception SQLException: if the statement is closed
     * @see java.sql.Statement#getQueryTimeout()
     */
	public int getQueryTimeout() throws SQLException 
	{
		if(ispConn!=null)
		{
			return ispConn.getQueryTimeout();
		}
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Connection are closed!");
	}


    /**
     * This method returns the current result as a ResultSet object.
     * @return java.sql.ResultSet : the current result as a ResultSet object; null if there is none
     * @exception SQLException:
     * @see java.sql.Statement#getResultSet()
     */
	public ResultSet getResultSet() throws SQLException 
    {     return cRS;   }


	public int getResultSetConcurrency() throws SQLException 
	{   
		return ResultSet.CONCUR_READ_ONLY;
	}


	public int getResultSetHoldability() throws SQLException 
	{    return resultSetHoldability;
	}

	int getResultSetId() 
	{    return currentStatementId;
	}

	
	public int getResultSetType() throws SQLException 
	{    return resultSetType;   
	}


    int getState()
    {        return state;    }

	int getStatementId(){    return currentStatementId;   }

    /**
     * This method retrieves the current result as an update count.
     * @return int : the current result as an update count; -1 if there is none or the result is not a count
     * @exception SQLException:
     * @see java.sql.Statement#getUpdateCount()
     */
	public int getUpdateCount() throws SQLException 
    {
    Object obj;
        // Returns -1 when nothing is pending, or when the last pending entry is null or not an
        // Integer. Otherwise the first entry is removed, so each call consumes one count.
        if(size()==0) return -1;
        if((obj=get(size()-1))==null)
        {
            return -1;
    	}
    	if(obj instanceof Integer)
            return ((Integer)remove(0)).intValue();
        return -1;
    }


    /**
     * This method retrieves the first warning reported by calls on this Statement object.
     * Subsequent statement warnings will be chained to this SQLWarning.
     * @return SQLWarning : the first SQLWarning object or null if there are no warnings
     * @exception SQLException:
     * @see java.sql.Statement#getWarnings()
     */
    public final SQLWarning getWarnings() throws SQLException
    {       return warnings;   }


	int newStatementId() throws SQLException
	{
		// The id is kept in currentStatementId, which both getStatementId and getResultSetId
		// return.
		return (currentStatementId =ispConn.getStatementId());    
	}

	void returnResultSetId(int stId) throws SQLException
	{		 if(ispConn!=null)    ispConn.returnStatementId(stId);    }

	public void setCursorName(String name) throws SQLException 
	{   
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:setQueryTimeout is not yet supported.","IM001");
	}

	
	
	public void setEscapeProcessing(boolean enable) throws SQLException 
	{
		// false is accepted without effect. Only true is rejected.
		if(enable)
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Escape processing is not yet supported.","IM001");	
	}
	

	public void setFetchDirection(int direction) throws SQLException 
	{    
		switch(direction)
		 {
		 case  ResultSet.FETCH_FORWARD:
			 break;
		default:
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel support FETCH_FORWARD only.","IM001");
		 }
	}



	/** 0 resets the fetch size to 4096, the largest allowed value **/
	public void setFetchSize(int rows) throws SQLException 
	{   
		
		// Valid range is 0 to 4096, and 0 means 4096. Example: 100 stores 100, 0 stores 4096, and
		// 5000 throws 01S02.
		if((rows<0)||(rows>4096))
		throw new  SQLException( "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:setFetchSize method sets the Invalid value","01S02");
		fetchSize=(rows==0)?4096:rows;
	}

	public void setMaxFieldSize(int max) throws SQLException 
	{        
		// 0 is stored as is. Only negative values are rejected.
		if(max<0)         throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:setMaxFieldSize method sets the Invalid value","01S02");
		  maxFieldSize=max;
	}
	

	/**0 resets the limit to 4096, otherwise maxrows
	 **/
	public void setMaxRows(int max) throws SQLException 
	{
		if(max<0) throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:setMaxFieldSize method sets the Invalid value","01S02");       
		  // 0 stores 4096, not an unlimited row count.
		  maxRows=max>0?max:4096;
	}

	public void setQueryTimeout(int seconds) throws SQLException 
	{
		if(ispConn!=null)
		{
			// The timeout is set on the connection, so it applies to every statement sharing that
			// connection. The lock is on the connection for the same reason.
			synchronized(ispConn){
			ispConn.setQueryTimeout(seconds);
			}
			return ;
		}
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Connection are closed!");
	}

    void setState(int st)
    {        state=st;    }

	// JDBC 4 methods: not supported
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support unwrap", "IM001");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isWrapperFor", "IM001");
	}
	public boolean isClosed() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isClosed", "IM001");
	}
	public void setPoolable(boolean poolable) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support setPoolable", "IM001");
	}
	public boolean isPoolable() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isPoolable", "IM001");
	}
	public void closeOnCompletion() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support closeOnCompletion", "IM001");
	}
	public boolean isCloseOnCompletion() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support isCloseOnCompletion", "IM001");
	}
}
