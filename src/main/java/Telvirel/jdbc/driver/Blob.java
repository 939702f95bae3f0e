package Telvirel.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * buf and count are inherited from ByteArrayOutputStream. count is the used length, and writes
 * through this stream append at count.
 */
public class Blob extends ByteArrayOutputStream implements java.sql.Blob
{
	int pos=0;
	public Blob()
	{
		buf=new byte[3200];
	}
	public Blob(int size)
	{
		buf=new byte[size];
	}
	
	public Blob(byte[] val)
	{
		pos=0;
		// The array is taken without copying, so later changes to val show in this Blob, and count
		// equals val.length.
		buf=val;
		count=val.length;
	}
	public Blob(byte[] val,int offset,int size)
	{
		// A negative size keeps the buffer allocated by the ByteArrayOutputStream superclass, with
		// count 0.
		if(size>=0)
		{
			pos=0;
			buf=new byte[size];
			count=size;
			System.arraycopy(val,offset,buf,pos,size);
		}
		else count=0;
	}
	
    /**
     * Length of this BLOB in bytes.
     * 
     * @return  long : length of this BLOB in bytes
     * @exception  SQLException:
     * @see java.sql.Blob#length()
     */
	public long length() throws SQLException
	{
		return count;
	}

	
	/**
	 * get() returns the used part of the buffer
	 * @return byte []
	 */
	byte[] get()
	{
	  	// When the buffer has unused room, a trimmed copy is returned. Otherwise the buffer itself
	  	// is returned, and changes to it change this Blob.
	  	if(buf.length>count) // buf's size >count
	  	{
	  		byte[] tmp=new byte[count];
	  		System.arraycopy(buf,0,tmp,0,count);
	  		return tmp;
	  	}else 
         {
             return buf;
		 }
	}

    
    /**
     * Copies 'length' bytes starting at position 'bpos' out of this Blob.
     * 
     * @param bpos start position, 1 based
     * @param length number of bytes to copy
     * @return byte[]  : the bytes taken out of the BLOB
     * @exception  SQLException if the range exceeds the BLOB length
     * @see java.sql.Blob#getBytes(long, int)
     */
	public byte[] getBytes(long bpos, int length) throws SQLException 
	{
		// bpos is 1 based. Example: with count 10, getBytes(9,2) works and getBytes(9,3) or
		// getBytes(0,2) throws 08S01.
		if (bpos < 1 || count < bpos-1+length)
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Out of data range", "08S01", 0);
			
		byte[] val = new byte[length];
		System.arraycopy(buf,(int)bpos-1,val,0,length);
		return val;
	}

    /**
     * Returns an InputStream over the used part of the buffer of this Blob.
     * 
     * @return  java.io.InputStream 
     * @exception  SQLException:
     * @see java.sql.Blob#getBinaryStream()
     */
	public InputStream getBinaryStream() throws SQLException 
	{
		return new ByteArrayInputStream(buf,0,count);
	}

	
	
	/**
	 * Returns this Blob as an OutputStream that writes from position 'pos' (1 based) on.
	 * @see java.sql.Blob#setBinaryStream(long) 
	 * @exception  SQLException if pos is past the buffer
	 * */
	public OutputStream setBinaryStream(long pos) throws SQLException 
	{
		if (pos-1 <= buf.length)
		{
			// The parameter shadows the field. Setting count to pos-1 makes later writes overwrite
			// from position pos on and drops all bytes after it from length().
			count = (int)pos-1;
			return this;		
		}else
			throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Out of data range", "08S01", 0);
	}

	
	
	public long position(byte[] pattern, long start) throws SQLException 
	{	return pos; 	}

	public long position(java.sql.Blob pattern, long start)
			throws SQLException 
	{  throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Not yet implement","IM000");		}


    /**
     * Writes the whole byte array at position 'pos' (1 based).
     * @see java.sql.Blob#setBytes(long, byte[])
     * @exception  SQLException:
     */
	public int setBytes(long pos, byte[] bytes) throws SQLException 
	{
		return setBytes(pos,bytes,0,bytes.length);
	}
	
	
	/** Writes 'len' bytes of 'bytes' from 'offset' at position 'pos' (1 based) of the BLOB.
     * @return the number of bytes written, 0 if they do not fit
     * @see java.sql.Blob#setBytes(long, byte[], int, int)
     * @exception  SQLException:
     */
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException 
	{
		// Example: with buf.length 10, pos 3 and len 3, rest is 8, so 3 bytes are copied; with len 8
		// all 8 are. count is not changed, so length() does not grow.
		int rest = buf.length-(int)pos+1;
		if(rest >0){
			if(rest >len)  rest = len;
			System.arraycopy(bytes,offset,buf,(int)pos-1,rest);
		}else return 0;
		return rest;
	}
	
	
	public void truncate(long len) throws SQLException 
	{
	 // count becomes len, capped at buf.length, so it can also grow up to the buffer size.
	 count=  (buf.length > len)?(int)len:buf.length;
	}

	
	public boolean equals(Object obj)
	{
		try{
			if (!(obj instanceof Blob) || length() !=((Blob)obj).length()) return false;
			// The lengths are already equal here, so reading count bytes from the other Blob stays
			// in range.
			byte[] ob = ((Blob)obj).getBytes(1,count);
			
			for(int i =0;i<count;i++)
				if (buf[i] !=ob[i]) return false;
		
			return true;
		}catch(SQLException e)
		 	{}
		return false;
	}
	
	public String toString()
	{
		
		return toString(buf,0,count);
	}
	
	public static String toString(byte[] bytes)
	{
		return toString(bytes,0,bytes.length);
	}

	/** Formats the bytes from offset up to (not including) index 'length' as hexadecimal,
	 * with a space before every fourth byte.
	 * Returns an empty string if offset > length or length > bytes.length.
	 **/
	public  static String toString(byte[] bytes,int offset,int length)
	{
		String ret="";
		if(offset > length || length > bytes.length)   return ret;
		
		for(int i=offset;i<length;i++)
		{
			// The space goes by absolute index, not by offset. Example: bytes 01 02 03 04 05 06
			// give "01020304 0506".
			if(((i&3)==0)&&(i>0))  		   ret+=' ';
			ret+=byteHex(bytes[i]);
		}
		return ret;
	}

	final static char[] hex={'0','1','2','3','4','5','6','7',
						'8','9','A','B','C','D','E','F'};
	private static String byteHex(byte in) 
		{
			// The byte is sign extended to int before the shift. Masking with 0x0f keeps only its
			// high nibble, so -1 gives "FF".
			int l =(in >>>4)&0x0f;
			int r= in & 0x0f;
			return  ""+hex[l]+hex[r];
		}

	// JDBC 4 methods: not supported
	public void free() throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support free", "IM001");
	}
	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Telvirel does not support getBinaryStream", "IM001");
	}
}
