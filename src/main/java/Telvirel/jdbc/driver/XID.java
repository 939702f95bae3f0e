package Telvirel.jdbc.driver;

import javax.transaction.xa.Xid;

/**
 * A transaction id as the server reports it in an XA recover reply.
 */
class XID implements Xid
{
	private int formatId;
	private byte[] globalId;
	private byte[] branchId;

	XID(long formatId, byte[] globalId, byte[] branchId, int flags)
	{
		this.formatId = (int)formatId;
		this.globalId = globalId;
		this.branchId = branchId;
	}

	public int getFormatId() { return formatId; }

	public byte[] getGlobalTransactionId() { return globalId; }

	public byte[] getBranchQualifier() { return branchId; }
}
