/*
 * Decodes one attribute descriptor from an RPC reply and interprets its packed fields. read()
 * fills eight 16-bit fields and a fixed-size name from the buffer, and every other method only
 * reads that state, so read() must run before any getter; getName() and toString() throw
 * NullPointerException until it has. The main type code decides how the specs word is read: as a
 * length for char and byte, as precision and scale for decimal, as a bit-packed start/end range
 * for datetime and interval, and as a length plus subtype for special. The addn word holds
 * independent flag bits, and addinfo holds a LOB number in its low byte.
 */
package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the ATTR_DESCR type in the file QCL.H
 */
public class RPCAttrDescr implements RPCType {

    private int main;
    private int where;
    private int specs;
    private int addn;
    private int addinfo;
    private int nullinfo;
    private int charset;
    private int spare;
    private RPCChar name = null;

    /**
     * Type codes matched against main in getLength, isLOB and mainString; any other code prints as
     * "*illegal*" in toString.
     */
    public static final int T_NULL         =   0;
    public static final int T_SMALLINT     =   1;
    public static final int T_LONGINT      =   2;
    public static final int T_HUGEINT      =   3;
    public static final int T_DECIMAL      =   4;
    public static final int T_REAL         =   5;
    public static final int T_LONGREAL     =   6;
    public static final int T_CHAR         =   8;
    public static final int T_BYTE         =   9;
    public static final int T_BOOLEAN      =  10;
    public static final int T_DATETIME     =  11;
    public static final int T_INTERVAL     =  12;
    public static final int T_BLOB         =  13;
    public static final int T_CLOB         =  14;
    public static final int T_SPECIAL      =  16;
    public static final int T_SEQBGN       =  19;
    public static final int T_SEQEND       =  17;
    public static final int T_TUPEND       =  18;
    public static final int T_GROUP        =  21;
    public static final int T_GRITEM       =  22;

    /**
     * T_NUMEXACT has the same value as T_DECIMAL, and T_FIELD the same as T_SPECIAL.
     */
    public static final int T_NUMEXACT     = 4;
    public static final int T_NUMERIC      = 7;
    public static final int T_FIELD        = 16;
    public static final int T_MAXTYPE      = 31;

    /**
     * Each flag occupies its own bit of addn, so several can be set at once.
     */
    public static final int ADD_PRI_KEY = 0x0001;
    public static final int ADD_DUP_KEY = 0x0002;
    public static final int ADD_SEC_KEY = 0x0004;
    public static final int ADD_NULLS = 0x0008;
    public static final int ADD_CHECK = 0x0010;
    public static final int ADD_DEFAULT = 0x0020;
    public static final int ADD_AUTOINCR = 0x0040;
    public static final int ADD_SEQFLD = 0x0080;
    public static final int ADD_READONLY = 0x0100;
    public static final int ADD_WRITEONLY = 0x0200;
    public static final int ADD_CONSTANT = 0x0400;
    public static final int ADD_VARSIZE = 0x1000;
    public static final int ADD_BIN_CONST = 0x2000;
    /**
     * Byte masks for addinfo; of these, only ADD_LOBNO_MASK is applied in this class, through
     * getLobNo.
     */
    public static final int ADD_KEYNO_MASK = 0xFF;
    public static final int ADD_FLDNO_MASK = 0xFF;
    public static final int ADD_FLDCNT_MASK = 0xFF;
    public static final int ADD_DISTKEY_MASK = 0xFF;
    public static final int ADD_COUNT_OFFSET = 0;
    public static final int ADD_LOBNO_MASK = 0xFF;

    /**
     * For decimals, specs packs precision in bits 0-5 and scale in bits 6-11; for example, specs
     * 0x8A gives precision 10 and scale 2.
     */
    public static final int DEC_PREC        =  0x003f;
    public static final int DEC_SCALE       =  0x003f;
    public static final int DEC_SHIFT       =  6;

    /**
     * For T_SPECIAL, bits 0-9 hold the length (0 to 1023) and bits 10-11 the subtype, which is
     * compared unshifted, so a subtype of 0 means surrogate key.
     */
    public static final int SPC_LENGTH      = 0x03ff;
    public static final int SPC_TYPE        = 0x0c00;
    public static final int SPC_SURRKEY     = 0x0000;
    public static final int SPC_LOGSEQNO    = 0x0400;
    public static final int SPC_CHECKSUM    = 0x0800;
    public static final int SPC_UNUSED      = 0x0c00;
    /**
     * For datetime and interval, bits 11-13 hold the start field and bits 8-10 the end field,
     * using the YEAR..TZMIN numbers below.
     */
    public static final int SPC_DT_TYPE	    = 0x3f00;

    static final int YEAR	   = 7;
    static final int MONTH	   = 6;
    static final int DAY	   = 5;
    static final int HOUR	   = 4;
    static final int MINUTE	   = 3;
    static final int SECOND	   = 2;
    static final int TZHOUR	   = 1;
    static final int TZMIN	   = 0;
    /**
     * These masks cover the two 3-bit fields; the timezone flag in bit 14 lies outside
     * SPC_DT_TYPE, so it does not change the results of isDate, isTime or isTimeStamp.
     */
    static final int SPC_DT_END    = 0x0700; // SECOND;
    static final int SPC_DT_START  = 0x3800; // YEAR;
    static final int SPC_DT_TIMEZONE = 0x4000;

    static final int SPC_DT_SH_END   = 8;
    static final int SPC_DT_SH_START = 11;

    /**
     * Packs a start and end field number into the datetime type bits: HOUR to SECOND gives
     * (4<<11)|(2<<8) = 0x2200, YEAR to DAY gives 0x3D00 and YEAR to SECOND gives 0x3A00.
     */
    static int makeInType(int start, int end)
        {
        return (start<<SPC_DT_SH_START) | (end<<SPC_DT_SH_END);
        }

    public static final int SPC_DT_TIME	   = makeInType(HOUR, SECOND);
    public static final int SPC_DT_DATE	   = makeInType(YEAR, DAY);
    public static final int SPC_DT_STAMP   = makeInType(YEAR, SECOND);
    /**
     * Interval leading precision sits in bits 4-7, giving values 0 to 15.
     */
    public static final int SPC_DT_LPREC	= 0x00f0;
    public static final int SPC_DT_LPSHIFT	= 4;

    /**
     * Interval qualifiers use the same start/end encoding: 0x2A00 is (5<<11)|(2<<8), DAY to
     * SECOND, and single-field intervals have equal start and end, as 0x3F00 for YEAR.
     * INTERVAL_HOUR_TO_SECOND has the same value as SPC_DT_TIME, so only main tells them apart.
     */
    public static final int INTERVAL_YEAR		= 0x3F00;
    public static final int INTERVAL_MONTH		= 0x3600;
    public static final int INTERVAL_DAY		= 0x2D00;
    public static final int INTERVAL_HOUR		= 0x2400;
    public static final int INTERVAL_MINUTE		= 0x1B00;
    public static final int INTERVAL_SECOND		= 0x1200;
    public static final int INTERVAL_YEAR_TO_MONTH	= 0x3E00;
    public static final int INTERVAL_DAY_TO_HOUR	= 0x2C00;
    public static final int INTERVAL_DAY_TO_MINUTE	= 0x2B00;
    public static final int INTERVAL_DAY_TO_SECOND	= 0x2A00;
    public static final int INTERVAL_HOUR_TO_MINUTE	= 0x2300;
    public static final int INTERVAL_HOUR_TO_SECOND	= 0x2200;
    public static final int INTERVAL_MINUTE_TO_SECOND	= 0x1A00;

    /**
     * Java charset names returned by getCharset.
     */
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_16BE = 	"UTF-16BE";
    public static final String US_ASCII = 	"US-ASCII";
    public static final String UTF_8 = "UTF-8";

    public int getMain()
    {
	return main;
    }

    public void setMain(int main)
    {
	this.main = main;
    }

    /**
     * For example, specs 0x2A20 gives (0x20)>>4 = 2.
     */
    public int getIntervalLeadingPrecision()
    {
	return (specs & SPC_DT_LPREC) >> SPC_DT_LPSHIFT;
    }

    public int getPrecision()
    {
	return (specs & DEC_PREC);
    }

    public int getScale()
    {
	return (specs >> DEC_SHIFT) & DEC_SCALE;
    }

    public int getDateTimeType()
    {
	return specs & SPC_DT_TYPE;
    }

    public boolean isNulls()
    {
	return (addn & ADD_NULLS) != 0;
    }

    public boolean isVarsize()
    {
	return (addn & ADD_VARSIZE) != 0;
    }

    public boolean isReadOnly()
    {
        return (addn & ADD_READONLY) != 0;
    }

    public boolean isWriteOnly()
    {
        return (addn & ADD_WRITEONLY) != 0;
    }

    public int getSpecialSubType()
    {
	return (specs & SPC_TYPE);
    }

    /**
     * CHAR and BYTE use the whole specs word as the length, while SPECIAL masks off its subtype
     * bits; every other type reports 0.
     */
    public int getLength()
    {
	switch(main) {
	case T_CHAR:
	case T_BYTE:
	    return specs;
	case T_SPECIAL:
	    return (specs & SPC_LENGTH);
	}
	return 0;
    }

    /**
     * Maps the numeric charset code to a Java charset name; 0, 4 and any code not listed fall back
     * to ISO-8859-1, and the three UTF-16 codes all map to big-endian UTF-16.
     */
    public String getCharset()
    {
	String csName = ISO_8859_1;

	switch (charset)
	    {
	    case 0:
            case 4: //iso 8859-1
		break;
            case 3: //us-ascii
                csName = US_ASCII;
                break;
	    case 106: //UTF-8
		csName = UTF_8;
		break;

            case 1000: //UCS2, default
	    case 1013: //utf-16BE
	    case 1015: //utf-16
		csName = UTF_16BE;
		break;
	    }

	return csName;
    }

    public String getName()
    {
	return name.getValue();
    }

    /**
     * Each datetime test first requires main to be T_DATETIME, because for other types the same
     * specs bits mean precision, length or an interval range.
     */
    public boolean isDate()
    {
	if (main != T_DATETIME) return false;
	return (getDateTimeType() == SPC_DT_DATE);
    }
    public boolean isTime()
    {
	if (main != T_DATETIME) return false;
	return (getDateTimeType() == SPC_DT_TIME);
    }
    public boolean isTimeStamp()
    {
	if (main != T_DATETIME) return false;
	return (getDateTimeType() == SPC_DT_STAMP);
    }
    public boolean hasTimezone()
    {
	if (main != T_DATETIME) return false;
	return (specs & SPC_DT_TIMEZONE) != 0;
    }
    public boolean isLOB()
    {
	switch (main) {
	    case T_BLOB :
	    case T_CLOB :
		return true;
	    default:
		return false;
	}
    }

    public void write(MessageBuffer buffer)
    {
    }

    /**
     * Field order must match the sender's layout exactly: eight unsigned 16-bit values, then an
     * unsigned 16-bit name length, then the name. RPCChar.read consumes that many bytes, plus one
     * pad byte when the length is odd.
     */
    public void read(MessageBuffer buffer)
    {
	main = RPCChannel.getInt16(buffer);
	where = RPCChannel.getInt16(buffer);
	specs = RPCChannel.getInt16(buffer);
	addn = RPCChannel.getInt16(buffer);
	addinfo = RPCChannel.getInt16(buffer);
	nullinfo = RPCChannel.getInt16(buffer);
	charset = RPCChannel.getInt16(buffer);
	spare = RPCChannel.getInt16(buffer);
	int size = buffer.getUInt16();
	name = new RPCChar(size);
	name.read(buffer);
    }

    public int getAddInfo()
    {
	return addinfo;
    }

    /**
     * The LOB number is the low 8 bits of addinfo, 0 to 255.
     */
    public int getLobNo()
    {
	return (getAddInfo() & ADD_LOBNO_MASK);
    }

    /**
     * SPC_UNUSED (0x0c00) is the one subtype value that yields "*illegal*".
     */
    private String specialString()
    {
        switch (getSpecialSubType()) {
            case SPC_SURRKEY:
                return "surrkey";
            case SPC_LOGSEQNO:
                return "logseqno";
            case SPC_CHECKSUM:
                return "checksum";
            default:
                return "*illegal*";
        }
    }

    /**
     * Builds the type part of toString. Decimal prints scale before precision, so specs 0x8A
     * prints "decimal/2/10". Datetime and interval show the raw specs word in hex.
     */
    private String mainString()
    {
        switch (main) {
            case T_SMALLINT:
                return "smallint";
            case T_LONGINT:
                return "longint";
            case T_HUGEINT:
                return "hugeint";
            case T_DECIMAL:
                return "decimal/"+getScale()+"/"+getPrecision();
            case T_REAL:
                return "real";
            case T_LONGREAL:
                return "longreal";
            case T_CHAR:
                return "char("+getLength()+")";
            case T_BYTE:
                return "byte("+getLength()+")";
            case T_BOOLEAN:
                return "boolean";
            case T_DATETIME:
                return "datetime/"+Integer.toHexString(specs); //Note: Specs
            case T_INTERVAL:
                return "interval/"+Integer.toHexString(specs); //Note: Specs
            case T_BLOB:
                return "blob";
            case T_CLOB:
                return "clob";
	    case T_SPECIAL:
                return "special."+specialString()+"("+getLength()+")";
            case T_SEQEND:
                return "seqend";
            case T_SEQBGN:
                return "seqbgn";
            case T_TUPEND:
                return "tupend";
            case T_GROUP:
                return "group";
            case T_GRITEM:
                return "gritem";
            case T_NULL:
                return "null";
        }
        return "*illegal*";
    }


    /**
     * Lists set flags from highest bit to lowest, joined by '|'; for example, addn 0x0009 yields
     * "nulls|pri_key". An empty string means addn is 0. If bits are set but none is named here,
     * such as 0x0800, the raw value is printed as "addn=800".
     */
    private String addnString()
    {
        if (addn == 0)
            return "";
        String r = "";
        if ((addn & ADD_BIN_CONST) != 0)
            r += "bin_const|";
        if ((addn & ADD_VARSIZE) != 0)
            r += "varsize|";
        if ((addn & ADD_CONSTANT) != 0)
            r += "constant|";
        if ((addn & ADD_WRITEONLY) != 0)
            r += "writeonly|";
        if ((addn & ADD_READONLY) != 0)
            r += "readonly|";
        if ((addn & ADD_SEQFLD) != 0)
            r += "seqfld|";
        if ((addn & ADD_AUTOINCR) != 0)
            r += "autoincr|";
        if ((addn & ADD_DEFAULT) != 0)
            r += "default|";
        if ((addn & ADD_CHECK) != 0)
            r += "check|";
        if ((addn & ADD_NULLS) != 0)
            r += "nulls|";
        if ((addn & ADD_SEC_KEY) != 0)
            r += "sec_key|";
        if ((addn & ADD_DUP_KEY) != 0)
            r += "dup_key|";
        if ((addn & ADD_PRI_KEY) != 0)
            r += "pri_key|";
        if (r.length() > 0)
            // Strip trailing |
            return r.substring(0, r.length()-1);
        return "addn="+Integer.toHexString(addn);
    }


    /**
     * Produces text such as "'ID' longint nulls"; when addn is 0, the result ends in a trailing
     * space.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("'").append(getName()).append("'");
        sb.append(" ").append(mainString());
        sb.append(" ").append(addnString());
        return sb.toString();
    } 
}
