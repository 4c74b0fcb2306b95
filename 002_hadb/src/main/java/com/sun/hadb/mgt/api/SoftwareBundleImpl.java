/*
 * Wraps one software bundle managed through a JMX MBean server. The constructor fetches the
 * bundle's name, path and hosts once, and the getters return those cached values without
 * contacting the server again. Creating a database configuration invokes the bundle MBean's
 * createDatabaseConfig operation with the session id. The returned ObjectName is wrapped in a
 * DatabaseConfigImpl that shares the same connection and session.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

class SoftwareBundleImpl implements SoftwareBundle {
    private String sessionId;
    // cached values 
    private String name;
    private String[] hostlist;
    private String path;
    // default connection
    private MBeanServerConnection remaServer;
    private ObjectName bundleName;
    
    public SoftwareBundleImpl(MBeanServerConnection remaServer,
            String sessionId, ObjectName objName) throws MgtException {

        this.sessionId = sessionId;
        this.remaServer = remaServer;
        this.bundleName = objName;            
        
        name = (String) MgtServer.getAttribute(remaServer, objName, "Name");
        path = (String) MgtServer.getAttribute(remaServer, objName, "Path");
        
        // Hosts arrive as MBean names, so each one is resolved to its Hostname with one more
        // remote read. hostlist keeps the order of that array.
        ObjectName[] hosts = (ObjectName[])
                MgtServer.getAttribute(remaServer, objName, "Hosts");
        
        hostlist = new String[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            ObjectName hostObjName = hosts[i];
            String host = (String)
                    MgtServer.getAttribute(remaServer, hostObjName, "Hostname");
            hostlist[i] = host;
        } 
    }

    
    public String getName() {
        return name;
    }

    public String getLocation() {
        return path;
    }

    public String[] getHostNames() {
        return hostlist;
    }
    
    public DatabaseConfig createDatabaseConfig() throws MgtException {
        ObjectName databaseConfig = (ObjectName) MgtServer.invoke(remaServer,
            bundleName, "createDatabaseConfig",
            new Object[] {sessionId},
            new String [] {"java.lang.String"} );
        return new DatabaseConfigImpl(databaseConfig, remaServer, sessionId);
    }
        
    public DatabaseConfig createDatabaseConfig(Database db) 
            throws MgtException {
        // The cast means only a DatabaseImpl is accepted. Its ObjectName is passed ahead of the
        // session id, matching the order of the signature array.
        ObjectName databaseConfig = (ObjectName) MgtServer.invoke( remaServer,
            bundleName, "createDatabaseConfig",
            new Object[] {((DatabaseImpl)db).getObjectName(), sessionId },
            new String [] {"javax.management.ObjectName",
             "java.lang.String"} );
        return new DatabaseConfigImpl( databaseConfig, remaServer, sessionId );
    }
}
