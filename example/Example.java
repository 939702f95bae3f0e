/*
 * Creates a fruit table if it is missing, empties it, inserts three rows through one reused
 * prepared statement, then reads them back ordered by id and prints one line per row. The
 * connection settings come from the command line or fall back to defaults, and the
 * try-with-resources block closes the connection even when a step throws.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The short example: connects through DriverManager, creates a table, inserts with a prepared
 * statement, queries and prints the rows.
 * Run: java -cp target/classes example/Example.java [URL [USER PASSWORD]]
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String url = args.length > 0 ? args[ 0 ] : "jdbc:Telvirel://localhost:20300/mydb";
		// User and password are taken only when three arguments are given. With two arguments the
		// second is ignored and both defaults apply.
		String user = args.length > 2 ? args[ 1 ] : "sys";
		String password = args.length > 2 ? args[ 2 ] : "manager";
		try ( Connection conn = DriverManager.getConnection( url, user, password ) ) {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate( "create table if not exists fruit (id int primary key, name varchar(20), price decimal(6,2))" );
			// Emptying the table first lets the example run again without the primary key
			// rejecting ids 1 to 3. The loop then inserts prices 1.25, 2.5 and 3.75.
			stmt.executeUpdate( "delete from fruit" );
			PreparedStatement ps = conn.prepareStatement( "insert into fruit values (?, ?, ?)" );
			String[] names = { "apple", "pear", "plum" };
			for ( int i = 0; i < names.length; i ++ ) {
				ps.setInt( 1, i + 1 );
				ps.setString( 2, names[ i ] );
				ps.setDouble( 3, 1.25 * ( i + 1 ) );
				ps.executeUpdate();
			}
			ps.close();
			ResultSet rs = stmt.executeQuery( "select id, name, price from fruit order by id" );
			while ( rs.next() ) {
				System.out.println( rs.getInt( "id" ) + " " + rs.getString( "name" ) + " " + rs.getBigDecimal( "price" ) );
			}
			rs.close();
			stmt.close();
		}
	}
}
