/*
 * Gives the client a view of one management domain held on a remote JMX server. Most calls go
 * through MgtServer to the "HADB:type=HADBManagement" MBean, and each ObjectName that comes back
 * is wrapped in a HostImpl, SoftwareBundleImpl or DatabaseImpl that shares this object's
 * connection and session id. Host and bundle arrays are read from the server on first request and
 * then cached, together with lookup maps. Database proxies are cached by name as getDatabase
 * builds them. Creating a database sends the config's ObjectName to the server, polls until the
 * new database MBean exists, and then waits for the server operation to finish.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

class ManagementDomainImpl implements ManagementDomain {

    /**
     * The management ObjectName is built once here and reused by every call except
     * createDatabaseFromConfig. createObjName returns null rather than throwing if the name is
     * malformed.
     */
    public ManagementDomainImpl(MAConnection parentMAConnection,
                                MBeanServerConnection remaServer, 
                                String sessionId) {
        this.parentMAConnection = parentMAConnection;
        this.remaServer = remaServer;
        this.sessionId = sessionId;
        this.management = MgtServer.createObjName(
                "HADB:type=HADBManagement");
    }

    /**
     * Stays null until getSoftwareBundles first runs. bundleMap is keyed by each bundle's name
     * exactly as the bundle reports it.
     */
    private SoftwareBundle[]        bundles         = null;
    private Map                     bundleMap       = new HashMap();

    /**
     * Filled on the first getHosts call. hostMap is keyed by the host name in lower case.
     */
    private Host[]                  hosts           = null;
    private Map                     hostMap         = new HashMap();

    final MAConnection              parentMAConnection;
    private final MBeanServerConnection remaServer;
    private final String            sessionId;
    private final ObjectName        management;
    
    
    /** 
     * Define hosts in the management domain
     */
    public void defineDomain(String [] hostList, 
                             String [] removeList)  throws MgtException {
        // The signature strings are the JVM names of String[], which the server uses to pick the
        // operation. Both arrays are passed exactly as given.
        MgtServer.invoke(remaServer, management, "defineDomain",
                         new Object[] {hostList, removeList}, 
                         new String[] {"[Ljava.lang.String;", "[Ljava.lang.String;"});
    }

    public Host[] getHosts() throws MgtException {
        // Only the first call reads the "Hosts" attribute. Later calls return the same cached
        // array without asking the server again.
        if (hosts == null) {
            ObjectName[] hostObjNames = (ObjectName[])
                    MgtServer.getAttribute(remaServer, management,
                                           "Hosts");
            hosts = new Host[hostObjNames.length];
            for (int i = 0; i < hostObjNames.length; i++) {
                hosts[i] = new HostImpl(hostObjNames[i], remaServer);
                // Lower-casing the key makes entries for "HostA" and "hosta" share one slot; the
                // later one wins.
                hostMap.put(hosts[i].getHostname().toLowerCase(), hosts[i]);
            }
        }

        return hosts;
    }    

    public Host getHost(String hostName) throws MgtException {
        // Always asks the server, bypassing the host cache, and returns a new HostImpl on each
        // call. A null reply means the server knows no such host.
        Object obj = MgtServer.invoke(remaServer, management,
                                      "getHost", new Object[] {hostName}, 
                                      new String[]{"java.lang.String"});
        if (obj == null) {
            return null;
        }
        return new HostImpl((ObjectName)obj, remaServer);
    }

    public String[] listSoftwareBundleNames() throws MgtException {
        // Names come back in the same order as the cached bundle array, and an empty domain gives
        // an empty array.
        SoftwareBundle[] allBundles = getSoftwareBundles();
        String[] bundleNames = new String[allBundles.length];
        for (int i = 0; i < allBundles.length; i++) {
            bundleNames[i] = allBundles[i].getName();
        }
        return bundleNames;
    }

    public SoftwareBundle[] listSoftwareBundles() throws MgtException {
        return getSoftwareBundles();
    }

    private SoftwareBundle[] getSoftwareBundles() throws MgtException {
        if (bundles == null) {
            ObjectName[] bundlenames = (ObjectName[]) 
                    MgtServer.getAttribute(remaServer, management,
                               "SoftwareBundles");            
            bundles = new SoftwareBundle[bundlenames.length];
            for ( int i = 0; i < bundles.length; i++ ) {
                bundles[i] = new SoftwareBundleImpl(remaServer, sessionId, bundlenames[i]);
                bundleMap.put(bundles[i].getName(), bundles[i]);
            }            
        }
        return bundles;
    }

    public SoftwareBundle getSoftwareBundle(String name) throws MgtException {
        // Fills the cache on first use so that bundleMap holds every server bundle. An unknown
        // name, or null, makes get return null.
        if (bundles == null) {
            getSoftwareBundles();
        }
        return (SoftwareBundle)bundleMap.get(name);
    }

    /**
     * The server operation takes location before name, as this method does.
     */
    public SoftwareBundle registerSoftwareBundle(String location, String name, 
            String[] hostNames) throws MgtException {
        ObjectName bundleName;
        SoftwareBundle bundle;
        // A null host list becomes an empty array because hostNames.getClass() builds the
        // signature below. Note that a null location or name still throws NullPointerException
        // there, before anything reaches the server.
        if ( hostNames == null ) {
            hostNames = new String[0];
        }
        
        // The signature comes from runtime classes: String gives "java.lang.String" and String[]
        // gives "[Ljava.lang.String;", the same strings used literally elsewhere.
        bundleName = (ObjectName) MgtServer.invoke(remaServer, management,
                "registerSoftwareBundle", 
                new Object[]{location, name, hostNames},
                new String[]{location.getClass().getName(),
                             name.getClass().getName(),
                             hostNames.getClass().getName()}
                 );
        if ( bundleName == null ) {
            return null;
        }
        bundle = new SoftwareBundleImpl(remaServer, sessionId, bundleName);
        // The new bundle goes into the name map only, so getSoftwareBundle finds it, but the
        // cached bundles array stays as it was.
        bundleMap.put(bundle.getName(), bundle);
        return bundle;
    }
    
    public void unregisterSoftwareBundle(String name, 
            String[] hosts) throws MgtException {
        MgtServer.invoke(remaServer, management,
                "unregisterSoftwareBundle", 
                new Object[]{name, hosts},
                new String[]{"java.lang.String", "[Ljava.lang.String;" } 
        );
        // Runs only if the server call did not throw, so a failed unregister leaves the map entry
        // in place.
        bundleMap.remove(name);
    }

    public Database getDatabase(String name) 
            throws MgtException {
        // A cached proxy is returned directly. On a miss, the name is first checked against the
        // server's current database list, and an unknown name throws DATABASE_DOES_NOT_EXIST.
        Database  db = (Database)databases.get(name);
        if ( db == null ) {
            ObjectName  dbname = null;
            try {
                // This local array hides the databases field for the rest of the try block.
                String [] databases = listDatabaseNames();
                boolean exists = false;
                for ( int i = 0; i < databases.length; i++ ){
                    if ( databases[i].equals(name) ) {
                        exists = true;
                        break;
                    }
                }
                if ( !exists ) {
                  throw new MgtException(MgtException.DATABASE_DOES_NOT_EXIST, name);
                }
                // For example, name "db1" gives "HADB:type=Database,dbname=db1". Characters that
                // make the ObjectName malformed surface as an INTERNAL MgtException.
                dbname = new ObjectName(
                        "HADB:type=Database,dbname=" + name);
            } catch(MalformedObjectNameException e) {
                throw new MgtException(MgtException.INTERNAL, e);
            }               
            db = new DatabaseImpl(dbname, this, remaServer, sessionId);
            databases.put(name, db);
        }        
        return db;
    }
    
    public Database createDatabase(DatabaseConfig conf) 
        throws MgtException {
        
        // Only DatabaseConfigImpl is accepted, because its ObjectName is what the server receives.
        // All three flags are cleared, whereas createAndInitializeDatabase sets them, and this is
        // the only difference between the two paths.
        if (conf instanceof DatabaseConfigImpl) {
            DatabaseConfigImpl apiConf = (DatabaseConfigImpl) conf;
            apiConf.setRunning(false);
            apiConf.setDoDeviceInit(false);
            apiConf.setDoBoot(false);
            return createDatabaseFromConfig(apiConf);
        }
        else
            throw new MgtException(MgtException.INTERNAL, "Invalid instance of config obj");
    }
        
    public Database createAndInitializeDatabase(DatabaseConfig conf)
        throws MgtException {
        
        if (conf instanceof DatabaseConfigImpl) {
            DatabaseConfigImpl apiConf = (DatabaseConfigImpl) conf;
            apiConf.setRunning(true);
            apiConf.setDoDeviceInit(true);
            apiConf.setDoBoot(true);
            return createDatabaseFromConfig(apiConf);
        }
        else
            throw new MgtException(MgtException.INTERNAL, "Invalid instance of config obj");
    }
    
    private Database createDatabaseFromConfig(DatabaseConfigImpl apiConf) 
        throws MgtException {
        // The config is passed by reference as its registered MBean name, not by value.
        ObjectName  dbConfigObj = apiConf.getObjectName();

        Object[] params = new Object[]{ dbConfigObj };
        String[] signature = new String[]{ "javax.management.ObjectName" };
        String  dbName = apiConf.getDatabaseName();

        // This local hides the field of the same name and builds an equal ObjectName.
        ObjectName  management = MgtServer.createObjName(
                "HADB:type=HADBManagement");
        
        ObjectName  db = (ObjectName)MgtServer.invoke(remaServer, management, 
                "createDatabase", params, signature);
        // Waits in two stages: first until the server lists the database MBean, then until its
        // creation operation completes. The returned proxy is not placed in the databases cache.
        waitForDatabaseMBean(dbName);
        
        DatabaseImpl dbImpl = new DatabaseImpl(db, this, remaServer, sessionId);        
        dbImpl.waitForOperationCompletion(); // synchronous        
        return dbImpl;
    }
    
    public String[] listDatabaseNames() throws MgtException {
        
        // Read from the server on every call. Each name is the "dbname" key property, which is
        // null for an ObjectName that lacks that key.
        ObjectName[] databases = (ObjectName[])
                MgtServer.getAttribute(remaServer, management,
                                   "Databases");
        String[] dbnames = new String[databases.length];
        for ( int i = 0; i < databases.length; i++ ) {
            dbnames[i] = databases[i].getKeyProperty("dbname");	
        }
	return dbnames;
    }
    
    public int getMAPort(){
        return parentMAConnection.getMAPort();
    }

   /**
     * <b>Internal Use Only:</b> poll every second waiting
     * for the database mbean to be defined on the server.
     */
   private void waitForDatabaseMBean(String dbName) throws MgtException {
       // Asks for the database once a second with no upper limit and returns as soon as the server
       // gives a non-null name. An interrupt restores the thread's flag and ends the wait with an
       // INTERNAL MgtException.
       while (true) {    
           ObjectName dbMBean = (ObjectName) MgtServer.invoke(remaServer, management, 
                    "getDatabase", new Object[] {dbName}, 
                    new String[]{"java.lang.String"});
           if (dbMBean != null)
               break;
           try {
               Thread.sleep(1000);
           }
           catch (java.lang.InterruptedException ex) {
               Thread.currentThread().interrupt();
               throw new MgtException(MgtException.INTERNAL, ex);
           }
       }                      
    }
   
    /**
     * Being a Hashtable, it rejects null keys, so getDatabase(null) throws NullPointerException at
     * the first lookup.
     */
    private final Hashtable databases = new Hashtable();
}
