/*
 * Acts as the JNDI object factory that rebuilds the two pool data source types from a Reference,
 * choosing the type by the class name stored in it. The pooled data source needs only its name and
 * description. The connection pool data source restores every setting that getReference writes,
 * and any missing or unparsable value falls back to 0 or false.
 */
package com.sun.hadb.jdbc.pool;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class HadbPoolFactory implements ObjectFactory
{

    public Object getObjectInstance(Object obj,
				    Name name,
				    Context nameCtx,
				    Hashtable env) throws Exception {

	Reference ref = (Reference) obj;

	// This branch reads its two addresses directly rather than through getStringValue, so it
	// expects both to be present.
	if (ref.getClassName().equals("com.sun.hadb.jdbc.pool.HadbPooledDataSource")) {

	    HadbPooledDataSource cds = new HadbPooledDataSource();

	    String description = (String)ref.get("description").getContent();
	    String data_source_name = (String)ref.get("dataSourceName").getContent();

	    cds.setDataSourceName(data_source_name);
	    cds.setDescription(description);

	    return cds;

	} else if (ref.getClassName().equals("com.sun.hadb.jdbc.pool.HadbConnectionPoolDataSource")) {

	    HadbConnectionPoolDataSource ccpds = new HadbConnectionPoolDataSource();

	    String description = getStringValue(ref, "description");
	    String server_name = getStringValue(ref, "serverName");
	    String server_list = getStringValue(ref, "serverList");
	    String port_number = getStringValue(ref, "portNumber");
	    String query_timeout = getStringValue(ref, "queryTimeout");
	    String login_timeout = getStringValue(ref, "logintimeout");
	    String maxtransidle = getStringValue(ref, "maxtransidle");
	    String locktimeout = getStringValue(ref, "locktimeout");
	    String max_statements = getStringValue(ref, "maxStatements");
	    String eliminate_ET = getStringValue(ref, "eliminateRedundantEndTransaction");
            String cacheMD = getStringValue(ref, "cacheDatabaseMetaData");

	    String username = getStringValue(ref, "user");
	    String passwd = getStringValue(ref, "password");
	    
	    ccpds.setDescription(description);
	    ccpds.setServerName(server_name);
	    ccpds.setServerList(server_list);
	    ccpds.setUser(username);
	    ccpds.setPassword(passwd);

	    // These defaults stay in place whenever parsing fails. A null string or text such as "abc"
	    // throws inside parseInt, which the empty catch absorbs, so the setting ends up as 0.
	    int qto = 0;
	    int lto = 0;
	    int lockto = 0;
	    int maxtrans = 0;
	    int maxstatements = 0;
	    boolean eliminate_end_trans = false;
            boolean cacheDatabaseMetaData = false;

	    try {
		qto = Integer.parseInt(query_timeout);
	    } catch (Exception e) {}

	    try {
		lto = Integer.parseInt(login_timeout);
	    } catch (Exception e) {}


	    try {
		maxtrans = Integer.parseInt(maxtransidle);
	    } catch (Exception e) {}

	    try {
		lockto = Integer.parseInt(locktimeout);
	    } catch (Exception e) {}

	    try {
		maxstatements = Integer.parseInt(max_statements);
	    } catch (Exception e) {}

	    try {
		// Boolean.valueOf gives true only for "true" in any letter case; null, "yes" or "1" all
		// give false.
		eliminate_end_trans = Boolean.valueOf(eliminate_ET).booleanValue();
	    } catch (Exception e) {}

            try {
                cacheDatabaseMetaData = Boolean.valueOf(cacheMD).booleanValue();
            } catch (Exception e) {}

            ccpds.setPortNumber(getIntValue(ref, "portNumber", 0));
            ccpds.setQueryTimeout(qto);
            // setLoginTimeout ignores negatives, so a stored "-1" leaves the login timeout at 0.
            ccpds.setLoginTimeout(lto);
            ccpds.setLockTimeout(lockto);
            ccpds.setMaxTransIdle(maxtrans);
            ccpds.setMaxStatements(getIntValue(ref, "maxStatements", 0));

            ccpds.setInitialPoolSize(getIntValue(ref, "initialPoolSize", 0));
            ccpds.setMinPoolSize(getIntValue(ref, "minPoolSize", 0));
            ccpds.setMaxPoolSize(getIntValue(ref, "maxPoolSize", 0));
            ccpds.setMaxIdleTime(getIntValue(ref, "maxIdleTime", 0));

	    ccpds.setEliminateRedundantEndTransaction(eliminate_end_trans);
            ccpds.setCacheDatabaseMetaData(cacheDatabaseMetaData);

	    return ccpds;
	}

	// Any other class name yields null, which tells the naming lookup that this factory cannot
	// build the object.
	return null;
    }

    /**
     * Gives null when the reference has no address of that name. Otherwise its content is cast to
     * String, which holds because getReference stores only StringRefAddr entries.
     */
    private String getStringValue(Reference ref, String name) {

	RefAddr ra = ref.get(name);
	if (ra == null) return null;

	return (String)ra.getContent();
    }

    /**
     * Falls back to the given default when the address is missing or is not a valid integer. For
     * example, "12x" with a default of 0 gives 0, while "15" gives 15.
     */
    private int getIntValue(Reference ref, String name, int defaultvalue) {

	String s = getStringValue(ref, name);

	if (s != null) {
	    try {
		return Integer.parseInt(s);
	    } catch (Exception e) {
	    }
	}

	return defaultvalue;
    }
}
