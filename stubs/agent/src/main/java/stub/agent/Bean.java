/*
 * Stand-in for the management agent: the base of its MBeans. An MBean keeps its plain attributes in
 * a map; subclasses add the attributes they compute and the operations they serve, and list in ops
 * those a client looks for in the MBean info before it calls them. Every call runs under the
 * domain's lock, and any exception reaches the client inside an MBeanException.
 */
package stub.agent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import com.sun.hadb.mgt.MgtException;

class Bean implements DynamicMBean {
    final Domain d;
    final ObjectName name;
    final Map<String, Object> a = new HashMap<>();
    /** Operations the MBean info lists, each as its name and parameter types, space-separated */
    String[] ops = {};

    /** Registers the MBean under the full name given, or as HADB:type=<type>,id=<n> */
    Bean(Domain d, String type) throws MgtException {
        this.d = d;
        try {
            name = d.mbs.registerMBean(this, new ObjectName(type.contains("=") ? type
                : "HADB:type=" + type + ",id=" + ++d.ids)).getObjectName();
        } catch (JMException e) {
            throw new MgtException(21001, e.toString());
        }
        d.beans.put(name, this);
    }

    void drop() throws JMException {
        d.beans.remove(name);
        d.mbs.unregisterMBean(name);
    }

    static ObjectName[] names(Collection<? extends Bean> c) {
        return c.stream().map(b -> b.name).toArray(ObjectName[]::new);
    }

    Object get(String n) throws Exception {
        if (!a.containsKey(n))
            throw new AttributeNotFoundException(n);
        return a.get(n);
    }

    Object set(String n, Object v) throws Exception {
        if (!a.containsKey(n))
            throw new AttributeNotFoundException(n);
        return a.put(n, v);
    }

    Object call(String op, Object[] p) throws Exception {
        throw new ReflectionException(new NoSuchMethodException(op));
    }

    private interface Job {
        Object run() throws Exception;
    }

    private Object run(Job j) throws AttributeNotFoundException, MBeanException, ReflectionException {
        try {
            synchronized (d) {
                return j.run();
            }
        } catch (AttributeNotFoundException | MBeanException | ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e);
        }
    }

    public Object getAttribute(String n) throws AttributeNotFoundException, MBeanException, ReflectionException {
        return run(() -> get(n));
    }

    public void setAttribute(Attribute t) throws AttributeNotFoundException, MBeanException, ReflectionException {
        run(() -> set(t.getName(), t.getValue()));
    }

    public Object invoke(String op, Object[] p, String[] sig) throws MBeanException, ReflectionException {
        try {
            return run(() -> call(op, p == null ? new Object[0] : p));
        } catch (AttributeNotFoundException e) {
            throw new MBeanException(e);
        }
    }

    public AttributeList getAttributes(String[] ns) {
        AttributeList l = new AttributeList();
        for (String n : ns)
            try {
                l.add(new Attribute(n, getAttribute(n)));
            } catch (JMException e) {
            }
        return l;
    }

    public AttributeList setAttributes(AttributeList l) {
        AttributeList r = new AttributeList();
        for (Attribute t : l.asList())
            try {
                setAttribute(t);
                r.add(t);
            } catch (JMException e) {
            }
        return r;
    }

    /** Lists the plain attributes, all writable, and the operations in ops; computed attributes are left out */
    public MBeanInfo getMBeanInfo() {
        synchronized (d) {
            return new MBeanInfo(getClass().getName(), null, a.keySet().stream()
                .map(n -> new MBeanAttributeInfo(n, "java.lang.Object", null, true, true, false))
                .toArray(MBeanAttributeInfo[]::new), null, Stream.of(ops).map(o -> o.split(" "))
                .map(o -> new MBeanOperationInfo(o[0], null, Stream.of(o).skip(1).map(t -> new MBeanParameterInfo(t, t, null))
                    .toArray(MBeanParameterInfo[]::new), "java.lang.Object", MBeanOperationInfo.UNKNOWN))
                .toArray(MBeanOperationInfo[]::new), null);
        }
    }
}
