/*
 * Keeps the driver's version text and prints it with a revision marker when run directly.
 */
package Telvirel.jdbc.driver;

public class version 
{
	static String version = 
				"Telvirel Ver=3.5.9.71 " 		
				+ "Message Ver=3.5.0 "			
				+ "Communication Ver=3.3.0 " 	
				+ "for JavaVM v1.4"; 	

	public static void main( String[] args ) 
	{
		System.out.println( "\n JDBC Driver Info : " + version + "  " + "$Revision: 1.60.2.1 $" );
	}
}
