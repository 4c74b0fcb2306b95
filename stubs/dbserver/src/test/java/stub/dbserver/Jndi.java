/*
 * Stand-in for the host's JNDI naming service, for the tests: bind keeps an object's Reference, and
 * lookup rebuilds the object from it through the Reference's factory, as a naming service would.
 */
package stub.dbserver;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Referenceable;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class Jndi implements InitialContextFactory {

    private static final Map<Object, Object> names = new ConcurrentHashMap<>();

    public Context getInitialContext(Hashtable<?, ?> env) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (p, m, a) -> m.getName().equals("bind") ? names.put(a[0], ((Referenceable) a[1]).getReference())
                        : m.getName().equals("close") ? null : NamingManager.getObjectInstance(names.get(a[0]), null, null, env));
    }

    /** Binds o under name in a fresh InitialContext and looks it up again. */
    static Object bind(String name, Object o) throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        Context c = new InitialContext();
        c.bind(name, o);
        return c.lookup(name);
    }
}
