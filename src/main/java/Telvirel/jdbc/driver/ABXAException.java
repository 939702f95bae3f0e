package Telvirel.jdbc.driver;

import javax.transaction.xa.XAException;

/**
 * An XA error code of the server.
 */
class ABXAException extends XAException
{
	ABXAException(int errorCode)
	{
		super( errorCode );
	}
}
