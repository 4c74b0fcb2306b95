/*
 * Parses an agent URL listing several hosts and one port, tries the hosts in random order and
 * returns the first connection that authenticates. Unreachable hosts and lost connections are
 * logged and skipped, while an authentication failure on any host ends the search at once.
 */
package com.sun.hadb.adminapi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for getting a connection to a management agent (MA)
 */
public class MAConnectionFactory {

    /**
     * No instances; all entry points are static.
     */
    private MAConnectionFactory() {
    }
    
    /**
     * Get a connection to an MA
     * @param maURL of form host1,host2,...,hostN:port, where host is specified
     * as either host name or IP address
     * @return an MAConnection that can be used in creating a management domain
     */
    public static MAConnection connect(
            String maURL, String userName, String userPassword)
            throws AuthenticationFailedException, InvalidUrlException, 
            	NoAgentsReachedException {

        if( maURL == null ) {
            throw new NullPointerException( "maURL" );
        }
        
        // Exactly one colon is allowed, e.g. db1,db2:1862 gives db1,db2 and 1862. An IPv6 literal,
        // a missing port or a trailing colon (split drops the empty last token) all end in
        // InvalidUrlException.
        String[] tokens = maURL.split( ":" );
        boolean invalidURL = (tokens.length != 2);
        int port = 0;

        if( !invalidURL ) {
            try {
                // The port is not range-checked; only a non-numeric port is invalid.
                port = Integer.parseInt(tokens[tokens.length-1]);
            } catch( NumberFormatException e ) {
                invalidURL = true;
            }            
        }
        if( invalidURL ) {
            throw new InvalidUrlException( maURL );
        }
        String hostlist = tokens[ 0 ];
        
        String[] hostArray = hostlist.split( "," );
        List hosts = Arrays.asList( hostArray );
        // Shuffling varies the first host tried between calls; Arrays.asList is backed by
        // hostArray, so the shuffle reorders it in place.
        Collections.shuffle(hosts);
        hostArray = (String[])hosts.toArray( new String[ hosts.size() ] );
        MAConnection maConnection = null;
        for( String host : hostArray ) {
            // AuthenticationFailedException is not caught, so it stops the loop and reaches the
            // caller without trying the remaining hosts.
            maConnection =
                    getMAConnection( host, port, userName, userPassword );
                
            if( maConnection != null ) {
                break;
            }
        }
        if( maConnection == null ) {
            throw new NoAgentsReachedException( maURL );
        }
        return maConnection;
    }
    
    public static MAConnection connect(String maURL) 
    		throws AuthenticationFailedException, 
           			InvalidUrlException, 
           			NoAgentsReachedException {
        
        // Null credentials make the connection log in as admin without a password, which fails
        // against an agent that demands challenge-response.
        return connect(maURL, null, null);
    }

    /**
     * Turns reachability failures into null so the caller moves on; LostConnectionException is
     * logged as a warning and NoAgentsReachedException only at info.
     */
    private static MAConnection getMAConnection(
            String hostname, int port, String username, String password) 
    		throws AuthenticationFailedException {
        
        try {
            return new MAConnection(hostname, port, username, password);
        }
        catch( LostConnectionException e ) {
            logger.log( Level.WARNING, "Lost connection in connect", e );
            return null;
        } catch( NoAgentsReachedException e ) {
            logger.log( Level.INFO, "Agent was not reached", e );
            return null;
        }
    }
    
    private static final Logger logger = Logger.getLogger( "com.sun.hadb.adminapi" );
    
}
