package Telvirel.jdbc.driver;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint set on the server when it is created. It holds a statement id of its connection,
 * which releaseSavepoint hands back, and a name, given or made from that id, which rollback names.
 */
class TelvirelSavepoint implements Savepoint
{
	private int id;
	private String name;

	TelvirelSavepoint(TelvirelConnection conn, String name) throws SQLException
	{
		id = conn.getStatementId();
		this.name = ( name != null ) ? name : "SP" + id;
		conn.execDirect( "savepoint " + this.name );
	}

	public int getSavepointId() { return id; }

	public String getSavepointName() { return name; }
}
