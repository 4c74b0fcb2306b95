package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

/**
 * Wrappers for MBeanServerConnection, modelled on mgt.api MgtServer. A MgtException the agent
 * throws reaches the caller unchanged and IOException becomes LostConnectionException. Every
 * other JMX failure, InstanceNotFoundException and AttributeNotFoundException included, becomes
 * an MAException whose cause is that exception, since callers test the cause to tell a deleted
 * database, configuration or operation from other errors.
 */
class AdminApiServer {

    static ObjectName createObjName(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    static Object getAttribute(MBeanServerConnection server, ObjectName obj, String attr)
            throws MgtException, MAException, LostConnectionException {
        try {
            return server.getAttribute(obj, attr);
        } catch (JMException e) {
            throw translate(e);
        } catch (RuntimeOperationsException e) {
            throw new MAException(e);
        } catch (IOException e) {
            throw new LostConnectionException(e);
        }
    }

    static void setAttribute(MBeanServerConnection server, ObjectName obj, Attribute attr)
            throws MgtException, MAException, LostConnectionException {
        try {
            server.setAttribute(obj, attr);
        } catch (JMException e) {
            throw translate(e);
        } catch (RuntimeOperationsException e) {
            throw new MAException(e);
        } catch (IOException e) {
            throw new LostConnectionException(e);
        }
    }

    /**
     * Signature entries are the server-side type names, e.g. "[Ljava.lang.String;" for String[].
     * params and signature may be null for an operation without parameters.
     */
    static Object invoke(MBeanServerConnection server, ObjectName obj, String op,
            Object[] params, String[] signature)
            throws MgtException, MAException, LostConnectionException {
        try {
            return server.invoke(obj, op, params, signature);
        } catch (JMException e) {
            throw translate(e);
        } catch (RuntimeOperationsException e) {
            throw new MAException(e);
        } catch (IOException e) {
            throw new LostConnectionException(e);
        }
    }

    /**
     * Throws the MgtException an MBeanException carries; returns the MAException for anything
     * else.
     */
    private static MAException translate(JMException e) throws MgtException {
        if (e instanceof MBeanException) {
            Exception target = ((MBeanException)e).getTargetException();
            if (target instanceof MgtException) {
                throw (MgtException)target;
            }
            return new MAException(target);
        }
        return new MAException(e);
    }
}
