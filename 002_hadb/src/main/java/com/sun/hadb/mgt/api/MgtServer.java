/*
 * Static helpers around MBeanServerConnection used by the api package. getAttribute, setAttribute
 * and invoke turn IOException into LostConnectionException and unwrap an MgtException carried
 * inside an MBeanException. They turn other JMX failures into InternalMgtException, retry once
 * when the MBean instance is not found, and log at FINE to "com.sun.hadb.mgt.api". The MBeanInfo
 * helpers report whether an MBean exposes a named attribute, a writable attribute, or an operation
 * with a given signature. getHostInterfaces splits a "+"-joined list of host names or literal IP
 * addresses and resolves each one to a host-interface MBean. It does this through the
 * HADBManagement MBean's getHost and maAddress operations and the Hosts, HostInterfaces and
 * Address attributes, then checks that all results lie on one host.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.InternalMgtException;
import com.sun.hadb.mgt.LostConnectionException;
import com.sun.hadb.mgt.MgtException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

/**
 * Some wrapper functions for MBeanServerConnection.  Buffers any low level
 * exceptions, and returns pre-defined API exceptions instead.
 * Also logs to the com.sun.hadb.mgt.api log.
 */
class MgtServer {

    // An MBean that is not found is looked up again after a short pause.
    private static final int tryCount = 2; // We try two times.
    /**
     * A missing instance is retried as follows: attempt 1 fails, wait 100 ms, attempt 2 fails,
     * wait 100 ms, then the saved exception is thrown. The caller sees the failure about 200 ms
     * after the first attempt.
     */
    private static final int sleepTime = 100; // 100 ms
    
    public static Object getAttribute(MBeanServerConnection server, 
                                      ObjectName obj, String attr) 
    throws LostConnectionException, InternalMgtException, MgtException
    {
        Object val;
        MgtException noInstance = null;
        
        for(int i =0 ; i < tryCount ; i++){
            Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");
             
            // Non-null only from the second pass on, so the warning marks an actual retry.
            if ( noInstance != null ) 
                logger.warning("Retry in case of redeployment:" + noInstance.toString());
                    
            
            try {
                val = server.getAttribute(obj, attr);
                logger.fine(         "MBean{\"" + obj.toString() + "\"}." + 
                       "get" + attr + "(): " +  val);
                return val;
                
            } catch (InstanceNotFoundException nfe) {
                // Only this exception leads to a retry. It is kept so that the last one can be
                // thrown after the loop.
                noInstance = new InternalMgtException (obj.toString() + " instance not found on server"); //  during server redeployment
                try {
                    Thread.sleep(sleepTime);
                }
                catch (java.lang.InterruptedException ex) { Thread.currentThread().interrupt(); }
                continue;
                
            } catch (AttributeNotFoundException ae) {
                throw new InternalMgtException (attr + " attribute not found");
            } catch (MBeanException mbe) {
                // A server-side MgtException is rethrown unchanged so that its error code reaches
                // the caller. Any other target cause is wrapped.
                Exception e = mbe.getTargetException();
                if (e instanceof MgtException ) {
                    throw (MgtException)e;
                } else {
                    throw new InternalMgtException ("Caught unknown/unexpected MBeanException", e);
                }
            } catch (ReflectionException re) {
                throw new InternalMgtException (re.getMessage(), re);
            } catch (RuntimeOperationsException roe) {
                throw new InternalMgtException (roe.getMessage(), roe);
            } catch (IOException io) {
                // A transport failure is not retried and ends the call at once.
                throw new LostConnectionException (io);
            }
        }
        // Reached only when every attempt hit InstanceNotFoundException, so noInstance is set by
        // then.
        throw noInstance;
    }
    
    public static void setAttribute(MBeanServerConnection server, 
                                    ObjectName obj, Attribute attr) 
    throws LostConnectionException, InternalMgtException, MgtException
    {
       Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");
       // The call is logged before any attempt, with the value in string form, so a failed set is
       // logged too.
       logger.fine(         "MBean{\"" + obj.toString() + "\"}." + "set" + 
               attr.getName() + "(" + attr.getValue() +")");
                MgtException noInstance = null;
        
       for(int i =0 ; i < tryCount ; i++){
           if ( noInstance != null ) 
               logger.warning("Retry in case of redeployment:" + noInstance.toString());
            try {
                server.setAttribute(obj, attr);
                return;
            } catch (InvalidAttributeValueException e) {
                throw new InternalMgtException (e.getMessage(), e);
            } catch (InstanceNotFoundException nfe) {
                noInstance = new InternalMgtException (obj.toString() + " instance not found on server"); //  during server redeployment
                try {
                    Thread.sleep(sleepTime);
                }
                catch (java.lang.InterruptedException ex) { Thread.currentThread().interrupt(); }
                continue;
            } catch (AttributeNotFoundException ae) {
                // The message uses the Attribute's own string form, not only its name.
                throw new InternalMgtException (attr + " attribute not found");
            } catch (MBeanException mbe) {
                Exception e = mbe.getTargetException();
                if (e instanceof MgtException ) {
                    throw (MgtException)e;
                } else {
                    throw new InternalMgtException ("Caught unknown/unexpected MBeanException", e);
                }
            } catch (ReflectionException re) {
                throw new InternalMgtException (re.getMessage(), re);
            } catch (RuntimeOperationsException roe) {
                throw new InternalMgtException (roe.getMessage(), roe);
            } catch (IOException io) {
                throw new LostConnectionException (io);
            }          
       }
       throw noInstance;
    }
    
    /**
     * Makes no retry and passes no logging guard: only IOException is translated, and the result
     * set is logged at FINE.
     */
    public static Set queryNames(MBeanServerConnection server, 
                    ObjectName obj, QueryExp exp) 
    throws LostConnectionException
    {
        Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");
        logger.fine(
                "Query: obj = " + obj + ", exp = " + exp);
        try {
            Set val = server.queryNames(obj, exp);
            logger.fine("Query result: " + val.toString());
            return val;
            
        } catch (IOException io) {
            throw new LostConnectionException (io);
        }
    }
    
    public static boolean isRegistered(MBeanServerConnection server, ObjectName obj) 
        throws LostConnectionException {
    
        try {
            // Other runtime failures from the connection pass through untranslated.
            return server.isRegistered(obj);
        } catch (IOException io) {
            throw new LostConnectionException (io);
        }
    }
    
    public static Object invoke(MBeanServerConnection server, 
                                ObjectName obj, String operationName, 
                                Object[] params, String[] signature) 
    throws LostConnectionException, InternalMgtException, MgtException
        {
            Object ret;
                        
            Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");
            
            
            // The text is built only when FINE is enabled. For example, params {"a", 3} give
            // "(a,3)" and null params give "()". When FINE is off, the string stays null.
            String paramsStr = null;
            /* Build the parameter string only when fine logging is enabled */
            if ( logger.isLoggable(Level.FINE)) {
               paramsStr = "(";
                if ( params != null ) {                                        
                    for ( int i = 0; i < params.length; i++ ){
                        paramsStr += params[i];
                        if ( i + 1 < params.length ) {
                            paramsStr += ',';
                        }
                    }           
                }
                paramsStr += ')';
            }
            MgtException noInstance = null;
            
            // Uses the same retry scheme as getAttribute: two attempts with a 100 ms pause after
            // each missing-instance failure.
            for(int i =0 ; i < tryCount ; i++){
                            
                if ( noInstance != null ) 
                    logger.warning("Retry in case of redeployment:" + noInstance.toString());
                try {
                    ret = server.invoke(obj,operationName,params,signature);
                    // Logged only after a successful return, including the returned value.
                    logger.fine("MBean{\"" + obj.toString() + "\"}." + operationName + 
                            paramsStr + ": " + ret);
                    return ret;

                } catch (InstanceNotFoundException nfe) {
                    noInstance = new InternalMgtException (obj.toString() + " instance not found on server"); //  during server redeployment
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (java.lang.InterruptedException ex) { Thread.currentThread().interrupt(); }
                    continue; 
                } catch (MBeanException mbe) {
                    Exception e = mbe.getTargetException();
                    if (e instanceof MgtException ) {
                        throw (MgtException)e;
                    } else {
                        throw new InternalMgtException ("Caught unknown/unexpected MBeanException", e);
                    }
                } catch (ReflectionException re) {
                    throw new InternalMgtException (re.getMessage(), re);
                } catch (RuntimeOperationsException roe) {
                    throw new InternalMgtException (roe.getMessage(), roe);
                } catch (IOException io) {
                    throw new LostConnectionException (io);
                }
            }//for 
            throw noInstance;
        }
    
    /**
     * Any failure to build the name is printed and null is returned, so callers receive no
     * exception and must cope with a null ObjectName.
     */
    static ObjectName createObjName(String name) {
        
            try {
                return new ObjectName(name);
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }
    
    /**
     * Compares the attribute name exactly and linearly against the MBean's declared attributes,
     * returning null when none matches. Unlike getAttribute, a missing instance here fails at once
     * without a retry.
     */
    private static MBeanAttributeInfo getMBeanAttributeInfo( MBeanServerConnection remaServer, 
          ObjectName objectName, String attributeName ) 
        throws LostConnectionException, InternalMgtException {

        try {
            MBeanInfo mbeanInfo = 
                remaServer.getMBeanInfo(objectName);
            Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");

            MBeanAttributeInfo[] attributeInfo = mbeanInfo.getAttributes();
            for ( int i = 0; i < attributeInfo.length; i++ ) {
                if ( attributeInfo[i].getName().equals(attributeName) ) {
                    return attributeInfo[i];
                }
            }
        
            return null;
        }
        catch(InstanceNotFoundException e) {
                throw new InternalMgtException (objectName.toString() + " instance not found on server");
        }
        catch(IntrospectionException re) {
            throw new InternalMgtException ("IntrospectionException", re);
        }
        catch(ReflectionException re) {
            throw new InternalMgtException ("ReflectionException", re);
        }
        catch (IOException io) {
            throw new LostConnectionException (io);
        }
    
    }
    
    public static boolean hasWriteableAttribute( MBeanServerConnection remaServer, 
                     ObjectName objectName, String attributeName ) 
        throws LostConnectionException, InternalMgtException {
        
        MBeanAttributeInfo inf =
            getMBeanAttributeInfo(remaServer, objectName, attributeName);
        
        if ( inf == null ) {
            // An attribute that does not exist counts as not writable, without an exception.
            return false;
        }
        
        return inf.isWritable();    
    }

    public static boolean hasAttribute( MBeanServerConnection remaServer, 
          ObjectName objectName, String attributeName ) 
        throws LostConnectionException, InternalMgtException {
        
        MBeanAttributeInfo inf =
            getMBeanAttributeInfo(remaServer, objectName, attributeName);    
        
        return inf != null;
    }    
    
    /**
     * Fetches the MBeanInfo once and checks every operation whose name matches, so any matching
     * overload returns true.
     */
    public static boolean hasOperation( MBeanServerConnection remaServer, 
          ObjectName objectName, String methodName, String [] signature ) 
        throws LostConnectionException, InternalMgtException {

        try {
            MBeanInfo mbeanInfo = 
                remaServer.getMBeanInfo(objectName);
            Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");

            MBeanOperationInfo[] operationInfo = mbeanInfo.getOperations();
            if ( operationInfo.length == 0 ) {
                logger.warning("no operations..");
            }
            for ( int i = 0; i < operationInfo.length; i++ ) {
                logger.fine(operationInfo[i].getName());
                if ( operationInfo[i].getName().equals(methodName) ) {
                    MBeanParameterInfo[] paramInfo =
                            operationInfo[i].getSignature();
                    // A null parameter list counts as empty.
                    int prmLen = paramInfo == null ? 0 : paramInfo.length;
                    int sigLen = signature == null ? 0 : signature.length;
                    // A null or empty signature matches an operation that takes no parameters.
                    if ( prmLen == 0 && sigLen == 0 ) {
                        return true;
                    }
                    else if ( sigLen == prmLen && paramInfo != null && signature != null) {
                        boolean hasSameSignature = true;
                        for ( int j = 0; j < paramInfo.length; j++ ) {
                            logger.fine("Param ["+ j+ "]"+paramInfo[j].getType());
                            // Types are compared as exact strings. For example,
                            // {"java.lang.String"} matches a single parameter of type
                            // java.lang.String but not "String".
                            if ( !paramInfo[j].getType().equals(signature[j]) ) {
                                hasSameSignature = false;
                                break;
                            }
                        }
                        if ( hasSameSignature ) {
                            return true;
                        }
                    }
                }
            }
        
            return false;
        }
        catch(InstanceNotFoundException e) {
                throw new InternalMgtException (objectName.toString() + " instance not found on server");
        }
        catch(IntrospectionException re) {
            throw new InternalMgtException ("IntrospectionException", re);
        }
        catch(ReflectionException re) {
            throw new InternalMgtException ("ReflectionException", re);
        }
        catch (IOException io) {
            throw new LostConnectionException (io);
        }
          
    }
    
    /**
     * Reads the "Address" attribute of each interface in order and returns the first whose text
     * equals the given address exactly. Returns null when none matches, including for an empty
     * array.
     */
    private static ObjectName findAddressInInterfaces(MBeanServerConnection remaServer,
         String address, ObjectName[] ifObjNames) 
         throws LostConnectionException, InternalMgtException {

             for ( int k = 0; k < ifObjNames.length; k++ ) {
                 ObjectName ifObjName = ifObjNames[k];
                 String ifAddress;
                 try {
                     ifAddress = (String)MgtServer.getAttribute(remaServer, 
                                 ifObjName, "Address");
                 } catch(LostConnectionException e) {
                     // The two subtypes pass through unchanged. Any other MgtException is wrapped
                     // so this method's narrower throws clause holds.
                     throw e;
                 } catch(InternalMgtException e) {
                     throw e;
                 } catch(MgtException me) {
                     throw new InternalMgtException("Unexpected MgtException type", me);
                 }
                     
                 if ( address.equals(ifAddress) ) {
                    return ifObjName;
                 }
             }
             return null;
    }
    
    /**
     * Walks each host's "HostInterfaces" in turn and returns the first interface with the address.
     * Each host visited costs one remote read, plus one more for each of its interfaces.
     */
    private static ObjectName findAddressInHosts(MBeanServerConnection remaServer,
         String address, ObjectName[] hostObjNames) 
         throws LostConnectionException, InternalMgtException {
             for ( int j = 0; j < hostObjNames.length; j++ ) {
                 ObjectName hostObjName = hostObjNames[j];
                 ObjectName[] ifObjNames;
                 try {
                     ifObjNames = 
                         (ObjectName[])MgtServer.getAttribute(
                         remaServer, hostObjName, "HostInterfaces");
                 } catch(LostConnectionException e) {
                     throw e;
                 } catch(InternalMgtException e) {
                     throw e;
                 } catch(MgtException me) {
                     throw new InternalMgtException("Unexpected MgtException type", me);
                 }

                 ObjectName ifObjName = findAddressInInterfaces(remaServer, address, 
                                                                ifObjNames);
                 if ( ifObjName != null ) {
                     return ifObjName;
                 }
             }
             return null;
    }
    
    // True when the name is already a literal IP address
    private static boolean isInterface(String hostOrInterfaceName) {
        try {
            InetAddress address = InetAddress.getByName(hostOrInterfaceName);
            String hostAddress = address.getHostAddress();
            return hostAddress.equals(hostOrInterfaceName);
        } catch(UnknownHostException e) {
        }
        return false;
    }
    
    private static ObjectName getInterface(MBeanServerConnection remaServer, String hostOrInterfaceName) 
    throws LostConnectionException, InternalMgtException, MgtException {
        
        ObjectName maobjname = createObjName(
                "HADB:type=HADBManagement");
        // A host name is looked up directly, whereas a literal address is searched across all
        // hosts further below.
        if ( !isInterface(hostOrInterfaceName) ) {
            Object hostObjNameObj;
            try {
                hostObjNameObj = 
                    MgtServer.invoke(remaServer, maobjname, "getHost",
                    new Object[] {hostOrInterfaceName}, 
                    new String[]{"java.lang.String"});
            } catch(LostConnectionException e) {
                throw e;
            } catch(InternalMgtException e) {
                throw e;
            } catch(MgtException me) {
                throw new InternalMgtException("Unexpected MgtException type", me);
            }
            // An unknown host name gives null, which getHostInterfaces reports as
            // HOST_NOT_REGISTERED.
            if ( hostObjNameObj == null ) {
                return null;
            }
            ObjectName hostObjName = (ObjectName)hostObjNameObj;
            ObjectName[] ifObjNames;
            try {
                ifObjNames = 
                    (ObjectName[])MgtServer.getAttribute(remaServer, 
                            hostObjName, "HostInterfaces");
            } catch(LostConnectionException e) {
                throw e;
            } catch(InternalMgtException e) {
                throw e;
            } catch(MgtException me) {
                throw new InternalMgtException("Unexpected MgtException type", me);
            }
            // One interface is returned as is and none gives null. With several interfaces, the
            // server's maAddress operation supplies the address to choose, and that address is
            // looked up only among this host's interfaces.
            if ( ifObjNames.length == 1 ) {
                return ifObjNames[0];
            }
            else if ( ifObjNames.length == 0 ) {
                return null;
            }
            else {
                Object resolvedAddressObj = 
                    MgtServer.invoke(remaServer, maobjname, "maAddress",
                    new Object[] {hostOrInterfaceName}, 
                    new String[]{"java.lang.String"});
                String resolvedAddress = (String)resolvedAddressObj;
                if ( resolvedAddress != null ) {
                    ObjectName ifObjName = findAddressInHosts(remaServer, resolvedAddress,
                            new ObjectName[]{hostObjName});
                    if ( ifObjName != null ) {
                        return ifObjName;
                    }
                }
                // Thrown when maAddress gives null or an address that none of the host's
                // interfaces carries.
                throw new MgtException (MgtException.AMBIGUOUS_INTERFACE_SPECIFICATION, hostOrInterfaceName);
            }
        }
        
        ObjectName[] hostObjNames;
        try {
            hostObjNames = 
                  (ObjectName[])MgtServer.getAttribute(remaServer, 
                      maobjname, "Hosts");
        } catch(LostConnectionException e) {
            throw e;
        } catch(InternalMgtException e) {
            throw e;
        } catch(MgtException me) {
            throw new InternalMgtException("Unexpected MgtException type", me);
        }
        
        // A literal address may belong to any registered host. Null means no interface carries it.
        return findAddressInHosts(remaServer, hostOrInterfaceName, hostObjNames);
    }
    
    /**
     * Compares the "Hostname" of each interface's owning "Host", which costs two remote reads per
     * interface. Returns false at the first mismatch, and true for zero or one interface.
     */
    private static boolean allInterfacesOnSameHost(MBeanServerConnection remaServer,
                          ObjectName[] hostInterfaceList) 
    throws LostConnectionException, InternalMgtException, MgtException {
        String prevHostName = null;
        for ( int i = 0; i < hostInterfaceList.length ; i++ ) {
             Object hostObjNameObj = 
                MgtServer.getAttribute(remaServer, hostInterfaceList[i], "Host");
             ObjectName hostObjName = (ObjectName)hostObjNameObj;
             
             Object hostNameObj = 
                MgtServer.getAttribute(remaServer, hostObjName, "Hostname");
             String hostName = (String)hostNameObj;
             if ( prevHostName == null ) {
                 prevHostName = hostName;
            } else if ( !prevHostName.equals(hostName) ) {
                return false;
            }
        }
        return true;
    }

    public static ObjectName[] getHostInterfaces(MBeanServerConnection remaServer, String host) 
    throws LostConnectionException, InternalMgtException, MgtException {
        String[] hostInterfaces = host.split("\\+"); // Delimiter is +
        ObjectName[] hostInterfaceList = new ObjectName[hostInterfaces.length];
        for ( int i = 0; i < hostInterfaces.length; i++ ) {
            String hostOrInterfaceName = hostInterfaces[i];
            ObjectName ifObjName = getInterface(remaServer, hostOrInterfaceName);
            if ( ifObjName == null ) {
                // The whole input string, not the failing part, goes into the exception.
                throw new MgtException (MgtException.HOST_NOT_REGISTERED, host);
            }
            hostInterfaceList[i] = ifObjName;
        }
        // A single interface needs no host check, so the extra remote reads happen only when the
        // input lists more than one.
        if ( hostInterfaceList.length > 1 
            && !allInterfacesOnSameHost(remaServer, hostInterfaceList) ) {
            throw new MgtException(MgtException.INTERFACES_ON_DIFFERENT_HOSTS, host);
        }
        return hostInterfaceList;
    }
}
