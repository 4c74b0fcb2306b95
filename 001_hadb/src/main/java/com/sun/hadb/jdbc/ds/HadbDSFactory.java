/*
 * Acts as a JNDI ObjectFactory that turns a Reference made by HadbDataSource.getReference back
 * into a configured HadbDataSource. It accepts either of two class names, reads each setting from
 * a string address, parses the numeric and boolean ones, and returns null for any other Reference
 * so that JNDI can try other factories.
 */
package com.sun.hadb.jdbc.ds;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/** 
 * HadbDSFactory.java
 *
 */

public class HadbDSFactory implements ObjectFactory 
{

    /**
     * Gets instance of HadbDataSource using the reference information
     */
    public Object getObjectInstance(Object refObj, Name name,
				    Context nameCtx, Hashtable env)
	throws Exception 
    {
	// Each listed address must be present, because getContent is called on every lookup result
	// without a check.
	Reference ref = (Reference) refObj;
	if (ref.getClassName().equals("com.sun.hadb.ds.HadbDataSource")
	    || ref.getClassName().equals(HadbDataSource.class.getName())) {
	    HadbDataSource cds = new HadbDataSource();
	    
	    // The key names must match those written by getReference, including the lowercase ones
	    // such as logintimeout.
	    String server_name  = (String) ref.get("serverName").getContent();
	    String port_number  = (String) ref.get("portNumber").getContent();
	    String server_list  = (String) ref.get("serverList").getContent();
	    String query_timeout  = (String) ref.get("queryTimeout").getContent();
	    String login_timeout  = (String) ref.get("logintimeout").getContent();
	    String max_trans_idle  = (String) ref.get("maxtransidle").getContent();
	    String lock_timeout  = (String) ref.get("locktimeout").getContent();
	    String max_statements  = (String) ref.get("maxstatements").getContent();
	    String eliminate_end_trans  = (String) ref.get("eliminateRedundantEndTransaction").getContent();
	    String cacheMD  = (String) ref.get("cacheDatabaseMetaData").getContent();

	    cds.setServerName(server_name);
	    // A null content leaves that setting at its default, and a non-numeric string makes
	    // parseInt throw out of this method.
	    if (port_number != null)
		cds.setPortNumber(Integer.parseInt(port_number));
	    cds.setServerList(server_list);
	    if (query_timeout != null)
		cds.setQueryTimeout(Integer.parseInt(query_timeout));
	    if (login_timeout != null)
		cds.setLoginTimeout(Integer.parseInt(login_timeout));
	    if (max_trans_idle != null)
		cds.setMaxTransIdle(Integer.parseInt(max_trans_idle));
	    if (lock_timeout != null)
		cds.setLockTimeout(Integer.parseInt(lock_timeout));
	    if (max_statements != null)
		cds.setMaxStatements(Integer.parseInt(max_statements));
	    if (eliminate_end_trans != null)
		cds.setEliminateRedundantEndTransaction(Boolean.valueOf(eliminate_end_trans));
	    if (cacheMD != null)
		cds.setCacheDatabaseMetaData(Boolean.valueOf(cacheMD));

	    return cds;
	}
	return null;
    }

}
