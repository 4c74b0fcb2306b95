package com.sun.hadb.mgt;

import java.io.ObjectStreamException;
import java.io.Serializable;

/** HADB Service ID. */
public class ServiceId implements Serializable
{

	/**
	 * Any ServiceId in a stream resolves to one of the shared constants below (see readResolve).
	 */
	static final long serialVersionUID = 5751768002527730304L;
	/**
	 * Returns internal name.
	 * @return name of the service
	 */
	public String toString() {
		// The number indexes serviceText directly. The array order must match the constructor
		// numbers 0..47, and every constant's number must be below the array length.
		return serviceText[serviceId];
	}

	/**
	 * Overrides object.equals
	 */
    public boolean equals(Object obj) {
		// Equality goes by internal name, not by number or class. Any object whose toString yields
		// the same text compares equal.
		if (obj == null) {
			return false;
		}
		else {
			return toString().equals(obj.toString());
		}
	}

	/**
	 * Overrides hashCode
	 */
	public int hashCode() {
		// Hashes the same name that equals compares, keeping the two consistent.
		return toString().hashCode();
	}

	/** invalid service. */
	public static final ServiceId illegalService   = new ServiceId( 0);
	/** agent: no service. */
	public static final ServiceId noService        = new ServiceId( 1);
	/** agent: no support. */
	public static final ServiceId nsupService      = new ServiceId( 2);
	/** nsup: kernel primary. */
	public static final ServiceId pKernService     = new ServiceId( 3);
	/** nsup: kernel mirror. */
	public static final ServiceId hsKernService    = new ServiceId( 4);
	/** nsup: kernel recovery. */
	public static final ServiceId recKernService   = new ServiceId( 5);
	/** nsup: kernel mirror birth. */
	public static final ServiceId birthKernService = new ServiceId( 6);
	/** nsup: primary tuple log */
	public static final ServiceId pTconService     = new ServiceId( 7);
	/** nsup: mirror    tuple log */
	public static final ServiceId hsTconService    = new ServiceId( 8);
	/** agent: process listener */
	public static final ServiceId uchnService     = new ServiceId( 9);
	/** nsup: table checker */
	public static final ServiceId dictService      = new ServiceId(10);
	/** nsup: table checker, requires new mirror node. */
	public static final ServiceId birthDictService = new ServiceId(11);
	/** agent: relay service. */
	public static final ServiceId repmService      = new ServiceId(12);
	/** agent: monitor event communicator. */
	public static final ServiceId haltService      = new ServiceId(13);
	/** agent: snmp adapter connect service. */
	public static final ServiceId snmpService      = new ServiceId(14);
	/** nsup:   snmp adapter tuple daemon. */
	public static final ServiceId snmpTconService  = new ServiceId(15);
	/** kernel: snmp adapter kernel shared memory join. */
	public static final ServiceId snmpKernService  = new ServiceId(16);
	/** agent: redundancy network control 0 */
	public static final ServiceId net0Service      = new ServiceId(17);
	/** agent: redundancy network control 1 */
	public static final ServiceId net1Service      = new ServiceId(18);
	/** agent: redundancy network control 2 */
	public static final ServiceId net2Service      = new ServiceId(19);
	/** agent: redundancy network control 3 */
	public static final ServiceId net3Service      = new ServiceId(20);
	/** backup: slave */
	public static final ServiceId backSlaveService    = new ServiceId(21);
	/** backup: master */
	public static final ServiceId backManService    = new ServiceId(22);
	/** restore: slave */
	public static final ServiceId restSlaveService    = new ServiceId(23);
	/** restore: master */
	public static final ServiceId restManService    = new ServiceId(24);
	/** active backup: slave */
	public static final ServiceId actBackSlaveService = new ServiceId(25);
	/** active restore: slave */
	public static final ServiceId actRestSlaveService = new ServiceId(26);

	/** START    */
	public static final ServiceId startService = new ServiceId(27);
	/** Replicator. */
	public static final ServiceId activeRepmService = new ServiceId(28);
	/** Offline.    */
	public static final ServiceId offlineService = new ServiceId(29);
	/** activeBackup.    */
	public static final ServiceId activeBackupService = new ServiceId(30);
	/** activeRestore.    */
	public static final ServiceId activeRestoreService = new ServiceId(31);

	public static final ServiceId arReceiverService = new ServiceId(32);
	/** arSender.    */
	public static final ServiceId arSenderService = new ServiceId(33);
	
	/** statdict.    */
    public final static ServiceId statdictService = new ServiceId(34);
    
	/** dummy.    */
    public final static ServiceId dummyService = new ServiceId(35);

	/** sqlc.    */
    public final static ServiceId sqlcService = new ServiceId(36);
    
	/** sqlx.    */
    public final static ServiceId sqlxService = new ServiceId(37);

	/** birthSqlx.    */
    public final static ServiceId birthSqlxService = new ServiceId(38);

	/** SqlDict.    */
    public final static ServiceId sqldictService = new ServiceId(39);

	/** Sqlshm.    */
    public final static ServiceId sqlshmService = new ServiceId(40);

	/**
	 * Adding a constant needs a new number, a matching case in getService and a serviceText entry
	 * at that same index. Otherwise getService or toString breaks for it.
	 */
	public final static ServiceId ver1Service = new ServiceId(41);
	public final static ServiceId ver2Service = new ServiceId(42);
	public final static ServiceId ver3Service = new ServiceId(43);
	public final static ServiceId ver4Service = new ServiceId(44);
	public final static ServiceId oldverService = new ServiceId(45);
	public final static ServiceId nomanRunService = new ServiceId(46);
	public final static ServiceId nomanStateService = new ServiceId(47);
	
	/** Service integer value. */
	private int serviceId;

	/**
	 * Constructor.
	 * @param serviceId    integer value of the service class
	 */
	private ServiceId(int serviceId) {
		// The constructor is private, so the constants here are the only instances. Callers obtain
		// them by number through getService.
		this.serviceId = serviceId;
	}

    /**
     * Maps a numeric service value to its shared constant, so callers may compare results with ==.
     */
    static public ServiceId getService(int serviceValue) {
		switch (serviceValue) {
		case  0: return illegalService;
		case  1: return noService;
		case  2: return nsupService;
		case  3: return pKernService;
		case  4: return hsKernService;
		case  5: return recKernService;
		case  6: return birthKernService;
		case  7: return pTconService;
		case  8: return hsTconService;
		case  9: return uchnService;
		case 10: return dictService;
		case 11: return birthDictService;
		case 12: return repmService;
		case 13: return haltService;
		case 14: return snmpService;
		case 15: return snmpTconService;
		case 16: return snmpKernService;
		case 17: return net0Service;
		case 18: return net1Service;
		case 19: return net2Service;
		case 20: return net3Service;
		case 21: return backSlaveService;
		case 22: return backManService;
		case 23: return restSlaveService;
		case 24: return restManService;
		case 25: return actBackSlaveService;
		case 26: return actRestSlaveService;
		case 27: return startService;
		case 28: return activeRepmService;
		case 29: return offlineService;
		case 30: return activeBackupService;
		case 31: return activeRestoreService;
		case 32: return arReceiverService;
		case 33: return arSenderService;
	    case 34: return statdictService;
	    case 35: return dummyService;
		case 36: return sqlcService;
		case 37: return sqlxService;
		case 38: return birthSqlxService;
    	case 39: return sqldictService;
   		case 40: return sqlshmService;
		case 41: return ver1Service;
		case 42: return ver2Service;
		case 43: return ver3Service;
		case 44: return ver4Service;
		case 45: return oldverService;
		case 46: return nomanRunService;
		case 47: return nomanStateService;
		}
		// Any value outside 0..47, negative ones included, yields illegalService instead of an
		// exception.
		return illegalService;
    }

	/** Returns service's enum value.
	 * @return integer value of the service class
	 */
    public int getValue() {
		return serviceId;
	}

	private Object readResolve() throws ObjectStreamException {
        // Swaps the freshly read copy for the shared constant with the same number, keeping ==
        // identity after deserialization. An unknown number resolves to illegalService.
        return getService(serviceId);
    }

	/** internal name. */
	private String [] serviceText = {
		"(void)",          // illegalService
		"NO SRV",          // noService
		"NSUP",			 // nsupService
		"P-KERN",			 // pKernService
		"HS-KERN",			 // hsKernService
		"REC-KRN",	         // recKernService
		"BTH-KRN",	 		 // birthKernService
		"P-TCON",		 		 // pTconService
		"HS-TCON",			 // hsTconService
		"UCHN",			 // uchnService
		"DICT",			 // dictService
		"BTH-DIC",	 		 // birthDictService
		"REPM",			 // repmService
		"HALT", 			 // haltService
		"SNMP",			 // snmpService
                "SNMP-TC",			 	 // snmpTconService
                "SNMP-KR",			 	 // snmpKernService
		"NET0",			 // net0Service
		"NET1",			 // net1Service
		"NET2",			 // net2Service
		"NET3",			 // net3Service
		"BCK-SLA",			 // backSlaveService
		"BCK-TC",			 // backManService
		"REST-SLA",			 // restSlaveService
		"REST-TC",			 // restManService
		"ACT-BSLA",			 // actBackSlaveService
		"ACT-RSLA",			 // actRestSlaveService
		"START",                   // startService
		"ACT-REPM",	      	 // activeRepmService
		"OFFLINE",                 // offlineService
		"ACT-BACK",                 // activeBackupService
		"ACT-REST",                 // activeRestoreService
		"AR-RCV",                 // arReceiverService
		"AR-SND",                 // arSenderService
		"STATDICT",               // statdictService
		"DUMMY",                  // dummyService
		"SQLC",                   // sqlcService
		"SQLX",                   // sqlxService
		"BTH-SQLX",               // birthSqlxService
		"SQLDICT",                // sqldictService
		"SQLSHM",	              // sqlshmService
		"VER5",			 // ver1Service
		"VER6",			 // ver2Service
		"VER7",			 // ver3Service
		"VER4",			 // ver4Service
		"OLDVER",			 // oldverService
		"NOM-R",			 // nomanRunService
		"NOM-S",			 // nomanStateService
	};
}
