package Telvirel.jdbc.driver;

import java.io.UnsupportedEncodingException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A clone shares the data object and copies type, character set, flag, precision, scale and mode.
 * isNull and _COL_NULL_ID keep the defaults of a new instance.
 */
public final class ColumnData  implements Cloneable{
	static final int mask_PRIMARY_KEY=0x40;
	static final int mask_NULLABLE=1;

	int _COL_TYPE_ID=0; // SQLType_
	int _COL_LANG_ID=20000; // character set code, 20000 = UTF-8
	int _COL_FLAG_ID=0;
	int _COL_PREC_ID=0;
	int _COL_SCAL_ID=0;
	int _COL_NULL_ID=1;
	Object data=null;
	boolean isNull=true; 
	int mode=ParameterMetaData.parameterModeUnknown;
	
	ColumnData(){};
	ColumnData(int ncharset){_COL_LANG_ID=ncharset;}

    /**
     * Copies type, character set, flag, precision, scale and mode;
     * the data object is shared with this instance, not copied.
     */
    protected Object clone() throws CloneNotSupportedException
    {
	ColumnData ret=new ColumnData();
	ret.data=data;
        ret.mode=mode;
        ret._COL_TYPE_ID=_COL_TYPE_ID;
        ret._COL_LANG_ID=_COL_LANG_ID;
        ret._COL_FLAG_ID=_COL_FLAG_ID;
        ret._COL_PREC_ID=_COL_PREC_ID;
        ret._COL_SCAL_ID=_COL_SCAL_ID;
	return ret;
    }


    /** returns the data itself, null if there is none **/
    public Object get()    {   return data;    }
	
    /**
     * Null data reads as NaN, or MIN_VALUE for integer types. The matching setOut methods map
     * these values back to null.
     */
    public double getdouble(){   return data== null?Double.NaN:((Number)data).doubleValue();	}
	
    public float getfloat(){    return data== null?Float.NaN:((Number)data).floatValue();	}
	
    public int getint(){   return data== null?Integer.MIN_VALUE:((Number)data).intValue();	}
	
    public long getlong(){    return data== null?Long.MIN_VALUE:((Number)data).longValue();	}
	
    /**
     * Requires data to be non-null.
     */
    public String getParameterClassName(){    return data.getClass().getName();	}
	
    public int getParameterMode(){    return mode;	}

    public int getParameterType(){   return _COL_TYPE_ID;	}

    public String getParameterTypeName()
    {
	return TelvirelTypes.getTelvirelTypeNameForTelvirel(_COL_TYPE_ID);
    }
	

    public int getPrecision(){    return _COL_PREC_ID; }

    public int getScale(){        return _COL_SCAL_ID; }
    
    public short getshort(){    return data== null?Short.MIN_VALUE:((Number)data).shortValue();	}
	
    /** unknown, no nulls or nullable **/
    public int isNullable()
    {
        // Integer.MIN_VALUE means unknown. With the default _COL_NULL_ID of 1, the nullable bit is
        // set and the result is nullable.
        if(_COL_NULL_ID==Integer.MIN_VALUE)
            return ParameterMetaData.parameterNullableUnknown;
        if((_COL_NULL_ID&mask_NULLABLE)==mask_NULLABLE)
            return ParameterMetaData.parameterNullable;
        else
            return ParameterMetaData.parameterNoNulls;
	}


    public boolean isSigned(){        return ((data instanceof Number));  }
    
    /** Mode Up: unknown becomes in, out becomes in/out **/
    private final void setModeIn()
    {
        // Marks the column as input: unknown becomes in and out becomes in/out. in and in/out stay
        // unchanged.
        switch(mode)
        {
        case ParameterMetaData.parameterModeUnknown:
            mode=ParameterMetaData.parameterModeIn; break;
        case ParameterMetaData.parameterModeOut:
            mode=ParameterMetaData.parameterModeInOut; break;
        default:
        }
    }
    
    /** double **/
    public void setOut(double dbl)
    {
    	// dbl!=dbl is true only for NaN, which is stored as null. The int, long and short forms
    	// below change only the data, not the type or mode.
    	data=(dbl!=dbl)?null:new Double(dbl);
	_COL_TYPE_ID=Types.DOUBLE;
	_COL_PREC_ID=8;
	setModeIn();
    }
	
    /** float **/
    public void setOut(float flt)
    {
    	data=(flt!=flt)?null:new Float(flt);
    	_COL_TYPE_ID=Types.REAL;
	_COL_PREC_ID=4;
	setModeIn();
    }
	
    /** int **/
    public void setOut(int val)
    {
    	data=(val==Integer.MIN_VALUE)?null:new Integer(val);
    }
    public void setOut(long val)
    {
    	data=(val==Long.MIN_VALUE)?null:new Long(val);
    }
	
    /**
     * Sets the input data and its type; character data is converted to bytes
     * in the column's character set.
     *
     * @param data0 column data
     * @param sqlType column data's type
     * @return true if the type changed or the precision grew
     * @exception SQLException for an unsupported character set or a data of the wrong class
     */
    public boolean set(Object data0, int sqlType)throws SQLException
    {
    	data=data0;
        int old_size=_COL_PREC_ID, old_type=_COL_TYPE_ID;
	_COL_TYPE_ID=TelvirelTypes.getSQLTypeForTelvirel(sqlType);
        try{
        switch (_COL_TYPE_ID)
        {
        case Types.DOUBLE:  case Types.BIGINT:
            _COL_PREC_ID=8; break;
        case Types.NULL:
            data=null;
            _COL_SCAL_ID=0; _COL_PREC_ID=0; 
            break;
        case Types.CHAR: case Types.VARCHAR: 
        // Example: "abc" in UTF-8 gives 3 bytes and precision 3. An empty string ends with
        // precision 1 and a one-byte array. A null string gives precision 1 and leaves data null.
        try{
                if(data0!=null)
                {
                    switch(_COL_LANG_ID)
                    {
                    case 20000:
                        data=((String)data0).getBytes("UTF-8"); break;
                    case 30000:
                        data=((String)data0).getBytes("KSC5601"); break;
                    case 60000:
                        data=((String)data0).getBytes("MS949"); break;
                    case 20866: case 1251:
                        data=((String)data0).getBytes(TelvirelInputStream.charsetName(_COL_LANG_ID)); break;
                    default:
                        // An unknown character set code throws 08S01. The catch below handles only
                        // encoding failures.
                        throw new SQLException(
                            "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Not supported Char Set code ",
                            "08S01", 0 );
                    }
                    _COL_PREC_ID=((byte[])data).length;
                    if(_COL_PREC_ID==0){data=null;}
                }
                else // INPUT_DATA==null
                    _COL_PREC_ID=1;
            }catch(UnsupportedEncodingException e1)
            {
                throw new SQLException(
                "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Convert problem into: "+e1.getMessage(),"08S01", 0);
            }
            if(_COL_PREC_ID==0)
            {_COL_PREC_ID=1; data=new byte[1];}
            break;
        case Types.INTEGER:
        case Types.REAL:
            _COL_PREC_ID=4; break;
        case Types.SMALLINT:
            _COL_PREC_ID=2; break;
        case 9:
            _COL_PREC_ID=12; break;
        case 30: case 20001:
            // The precision is the byte length, with a minimum of 1 for null or empty data.
            _COL_PREC_ID=data!=null&&((byte[])data).length>0?((byte[])data).length:1;
            break;
        case 10003: // geometry
            // data0 must be a Geometry. Null data gives precision 8.
            _COL_PREC_ID=data!=null?((Geometry)data0).getSize():8;
            break;
        case 20002:
            // Twice the byte length. Example: 5 bytes give precision 10, and null or empty data
            // gives 1.
            _COL_PREC_ID=data!=null&&((byte[])data).length>0?((byte[])data).length*2:1;
            break;
        default:
            _COL_PREC_ID=0;
        }
        }catch(ClassCastException e)
        {
            throw new SQLException(
            "Telvirel JDBC $Revision: 1.60.2.1 $ ERROR:Wrong Class cast!","01S02");
        }
        setModeIn();
        // Example: precision going from 3 to 5 returns true, and 5 to 3 returns false if the type
        // is unchanged.
        return old_type!=_COL_TYPE_ID||old_size<_COL_PREC_ID;
    }
	
    /**
     * Sets the input data with a scale.
     *
     * @param data0 column data
     * @param sqlType column data's type
     * @param scalar column data's scale
     * @return true if the type changed or the precision grew
     * @exception SQLException
     */
    public boolean set(Object data0, int sqlType,int scalar)throws SQLException
    {
        // The scale is set before set(), which resets it to 0 for Types.NULL.
        _COL_SCAL_ID=scalar;
	return set(data0,sqlType);
    }
	
    /** short **/
    public void setOut(short val)
    {
    	data=(val==Short.MIN_VALUE)?null:new Short(val);
    }

    final void setModeOut(int jdbcType)
    {
        // Drops any data and gives fixed sizes by type. NUMERIC, DECIMAL and FLOAT get precision
        // 38 and scale 15.
        data=null;
	_COL_TYPE_ID=TelvirelTypes.getSQLTypeForTelvirel(jdbcType);
	switch(_COL_TYPE_ID)
	{
	case Types.NUMERIC:case Types.DECIMAL:
	case Types.FLOAT:
	    _COL_PREC_ID=38; _COL_SCAL_ID=15;
	    break;
	case Types.BIGINT:
	    _COL_PREC_ID=8; break;
	case Types.INTEGER:
	    _COL_PREC_ID=4;	break;
	case Types.SMALLINT:
	    _COL_PREC_ID=2;	break;
        case 9:
            _COL_PREC_ID=12; break;
	default: 
	    _COL_PREC_ID=1;
	}
	// Marks the column as output: unknown becomes out and in becomes in/out.
	switch(mode)
        {
        case ParameterMetaData.parameterModeUnknown:
            mode=ParameterMetaData.parameterModeOut; break;
        case ParameterMetaData.parameterModeIn:
            mode=ParameterMetaData.parameterModeInOut; break;
        default:
        }
    }
    final void setModeOut(int jdbcType, int scale)
    {
        setModeOut(jdbcType);
        _COL_SCAL_ID=scale;
    }
    
    public void setOut(Object obj){ data=obj; }
		
    /** byte arrays are shown as hexadecimal **/
    public String toString()
    {
        // Returns null, not the string "null", when there is no data.
        if(data==null) return null;
        if(data instanceof byte[] ) 
            return Blob.toString((byte[])data);
        return  data.toString();
    }

}
