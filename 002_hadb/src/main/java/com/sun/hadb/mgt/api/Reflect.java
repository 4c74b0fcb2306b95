/*
 * Reads and writes bean-style attributes by reflection, calling the public method named "set" or
 * "get" followed by the attribute name exactly as passed. The array forms fan out over the
 * single-object forms: a set is applied to each object in turn, and a get reads every object and
 * returns the shared value only when all of them agree. Reflection failures become MgtException
 * codes, and an MgtException thrown inside the called method is rethrown unchanged.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Reflect {

    /**
     * Objects are updated in array order, so if one setter fails, the objects before it keep the
     * new value.
     */
    public static void setAttribute(String attributeName, Object[] objects, 
	    Object parameter)
            throws MgtException {
        for (int i = 0; i < objects.length; i++) {
            setAttribute(attributeName, objects[i], parameter);
        }
    }

    public static void setAttribute(String attributeName, Object object,
            Object parameter)
            throws MgtException {
        setAttribute(attributeName, object, parameter, object.getClass());
    }

    public static void setAttribute(String attributeName, Object object,
            Object parameter, Class objectClass)
            throws MgtException {

        try {
            // getMethod matches parameter types exactly, so the setter must be declared with the
            // parameter's runtime class. A null parameter fails here with a NullPointerException,
            // which is not converted.
            Class[] parameterTypes = { parameter.getClass() };
            Method m = objectClass.getMethod("set" + attributeName,
                parameterTypes);
            m.invoke(object, parameter);
        } catch (IllegalAccessException iae) {
            throw new MgtException(MgtException.INTERNAL,
                iae);
        } catch (NoSuchMethodException nsme) {
	    nsme.printStackTrace();
	    throw new MgtException(MgtException.UNKNOWN_CONFIGURATION_KEY,
		    attributeName);
	} catch (InvocationTargetException ite) {
            Throwable target = ite.getTargetException();
            if (target instanceof MgtException) {
                throw (MgtException) target;
            }
            throw new MgtException(MgtException.INTERNAL,
		    ite);
        }
    }

    public static Object getAttribute(String attributeName, Object[] objects)
            throws MgtException {
        // Needs at least one object. With several, each value is compared by equals against the
        // first, so the first must be non-null. Example: values "a", "a", "b" throw
        // ATTRIBUTE_NOT_HOMOGENEOUS at the third.
        Object val = getAttribute(attributeName, objects[0]);
	if (objects.length == 1) {
	    return val;
	} else {
	    for (int i = 1; i < objects.length; i++) {
		Object valCompare = getAttribute(attributeName, objects[i]);
		if (!val.equals(valCompare)) {
		    throw new MgtException(MgtException.ATTRIBUTE_NOT_HOMOGENEOUS,
			    attributeName);
		}
	    }
	    return val;
	}
    }

    public static Object getAttribute(String attributeName, Object object)
            throws MgtException {

	try {
	    Class[] parameterTypes = null;
	    Method m = object.getClass().getMethod("get" + attributeName,
		parameterTypes);
	    return m.invoke(object, null);
	} catch (IllegalAccessException iae) {
	    throw new MgtException(MgtException.INTERNAL,
		    iae);
	} catch (NoSuchMethodException nsme) {
	    throw new MgtException(MgtException.UNKNOWN_CONFIGURATION_KEY,
		attributeName);
	} catch (InvocationTargetException ite) {
	    Throwable target = ite.getTargetException();
	    if (target instanceof MgtException) {
		throw (MgtException) target;
	    }
	    throw new MgtException(MgtException.INTERNAL,
		    ite);
	}
    }
}
