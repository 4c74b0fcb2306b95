/*
 * Wraps one authenticated JMX connection to a management agent and issues the agent-level admin
 * calls over it. The constructor stores host, port and credentials and calls connect. connect
 * opens a jmxmp connector and draws a fresh session id. It then authenticates by
 * challenge-response when the agent asks for it and swaps protocol versions and release info. If
 * any step after the connector opens fails, the connector is closed. Every later call goes through
 * AdminApiServer against the shared MBeanServerConnection, addressed to the auth, readiness,
 * HADBManagement or Logging MBeans. reconnect repeats the whole sequence with the stored
 * credentials, replacing connector, server and session id.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.HistFileChunk;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.MgtPassword;
import com.sun.hadb.mgt.Release;
import com.sun.hadb.mgt.ReleaseInfo;
import com.sun.hadb.mgt.agent.AgentProtocolVersion;
import com.sun.hadb.mgt.rema.BundleProtocolVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Encapsulates a connection to an Agent (MA)
 */
public class MAConnection {

    /**
     * Replaced by every connect, so a reference fetched before a reconnect points at the closed
     * connection.
     */
    private MBeanServerConnection server;
    /**
     * Closed by close and by reconnect; the field is not cleared afterwards.
     */
    private JMXConnector connector;
    /**
     * Prefix plus a random int, possibly negative, e.g. adminapisession_-42; a new one is drawn on
     * each connect.
     */
    private String sessionId;
    /**
     * Release info the agent returned from exchangeReleaseInfo during the last successful connect.
     */
    private ReleaseInfo maReleaseInfo;
    private final String hostname;
    /**
     * Credentials replayed by connect on every reconnect; createDomain overwrites both with admin
     * and the new domain password.
     */
    private String username;
    private String password;
    
    /**
     * Set form: rejects null or empty, copies to an array and delegates to the varargs overload;
     * being a Set, it never carries duplicate addresses.
     */
    public ManagementDomain 
				createDomain(String domainPassword, 
        					 Set<InetAddress> ipAddresses) throws 
        					 		MAUnreachableException, 
        					 		MulticastFailureException, 
        					 		RepositoryRecoveryTimeoutException, 
        					 		LostConnectionException, 
        					 		MAException, 
        					 		DomainExistsException {
        if( ipAddresses == null ) {
            throw new NullPointerException( "ipAddresses" );
        }
        if( ipAddresses.size() == 0 ) {
            throw new IllegalArgumentException( "ipAddresses.size()==0" );
        }
        
        InetAddress[] inetAddresses = new InetAddress[ ipAddresses.size() ];
        inetAddresses = ipAddresses.toArray( inetAddresses );
        return createDomain( domainPassword, inetAddresses );
    }

    
    public ManagementDomain createDomain(String domainPassword, InetAddress... ipAddresses) throws MAUnreachableException, MulticastFailureException, RepositoryRecoveryTimeoutException, LostConnectionException, MAException, DomainExistsException {
        if( ipAddresses == null ) {
            throw new NullPointerException( "ipAddresses" );
        }
        if( ipAddresses.length == 0 ) {
            throw new IllegalArgumentException( "ipAddresses.length==0" );
        }
        
        try {
            
            // A MANotReadyException from here means this agent is in a domain but not ready, and
            // is mapped below to MAException.
            if( getDomain() != null ) {
                throw new DomainExistsException( hostname );
            }
            
            String[] addedHostnames = new String[ ipAddresses.length ];
            String[] removedHostnames = null;
            for( int i=0; i<ipAddresses.length; ++i ) {
                InetAddress ia = ipAddresses[ i ];
                // The textual IP form is what defineDomain receives; resolved host names appear
                // only in exception messages.
                addedHostnames[ i ] = ia.getHostAddress();
                //Check if host is already in use
                MAConnection tmp = null;
                try {
                    // The check uses the fixed admin user with a null password; authenticateUser
                    // rejects that when the agent demands challenge-response, so an agent that
                    // wants a password counts as already in a domain.
                    tmp = new MAConnection( addedHostnames[ i ], port, "admin", null );
                    ManagementDomain otherDomain = tmp.getDomain();
                    if( otherDomain != null ) {
                        throw new DomainExistsException( ia.getHostName() );
                    }
                } catch( AuthenticationFailedException e ) {
                    throw new DomainExistsException( ia.getHostName() );
                } catch( NoAgentsReachedException e ) {
                    throw new MAUnreachableException( ia.getHostName() );
                } finally {
                    // Closing in finally releases each temporary connection whichever exception
                    // ends the check.
                    if( tmp != null ) {
                        tmp.close();
                    }
                }
            }
            // From here on this connection's stored credentials are the new domain's, and a later
            // reconnect uses them.
            this.password = domainPassword;
            try {
			    this.username = "admin";
		        // username is always admin at this point, so the branch depends only on whether a
		        // domain password was given.
		        if (username != null && password != null)
			        {
			            // With a password, the response sent is the password encrypted with the
			            // seed alone, without the second pass over the challenge that
			            // authenticateUser applies.
			            byte[] seed = getChallengeSeed(username);
			            byte[] challenge = getChallenge(username);
		
			            MgtPassword pwd = new MgtPassword();
			            byte[] response = pwd.encryptPassword(seed,
			                    password.getBytes());
		
			            sendChallengeResponse(username, challenge, response);
			        }
			        else if (!requestNoAuthentication(username))
			        {
			            // Reached when no domain password was given and the agent refuses to drop
			            // authentication for admin.
			            throw new RuntimeException("Failed requesting no admin "
			                    + " authentication");
			        }
				
				// Logs in with the same credentials so later domain calls run authenticated; a
				// failure here becomes an unchecked exception because the agent was just found to
				// be outside any domain.
				authenticateUser( username, password );
			} catch( AuthenticationFailedException e ) {
				throw new RuntimeException("Authentication should not fail on agent not in domain",e);
			}
            
            // The domain object is bound to this connection; defineDomain gets no hosts to remove,
            // only the addresses collected above.
            ManagementDomainImpl domain = new ManagementDomainImpl(this);
            domain.defineDomain( addedHostnames, removedHostnames );
            
            return domain;
           
        } catch( MANotReadyException manre ) {
            //This is unexpected since we already called getDomain
            throw new MAException( manre );
        } catch( MAInOtherDomainException e ) {
            // Reports the host named in the exception rather than this connection's host.
            throw new DomainExistsException( e.getHostName() );
        } catch( MgtException e ) {
            throw new MAException( e );
        }
    }
    
    /**
     * Reads InDomain and then Ready from the readiness MBean. Not in a domain gives null, and in a
     * domain but not ready throws MANotReadyException. Otherwise a new domain object bound to this
     * connection is returned, built afresh on each call.
     */
    public ManagementDomain getDomain() 
    		throws LostConnectionException, MAException,
    							MANotReadyException {
        try {
            ObjectName readyness = AdminApiServer.createObjName("HADB:type=readiness");
            boolean inDomain = (Boolean) AdminApiServer.getAttribute(server, readyness, "InDomain");
            if (!inDomain) {
                return null;
            } else {
                boolean isReady = (Boolean) AdminApiServer.getAttribute(server, readyness, "Ready");
                if (!isReady) {
                    throw new MANotReadyException(hostname);
                }
            }
        } catch (MgtException e) {
            throw new MAException(e);
        }
        return new ManagementDomainImpl(this);
    }



    /**
     * Same null and empty checks and array conversion as the Set form of createDomain, then
     * delegates to the varargs overload.
     */
    public ManagementDomain 
       disableMembers( Set<InetAddress> ipAddresses )
                throws LostConnectionException, MAException,
                   RepositoryNotWritableException,
                   HostInterfaceNotRegisteredException,
                   MemberAlreadyDisabledException,
                   MAIsRunningException {
        
        if( ipAddresses == null ) {
            throw new NullPointerException( "ipAddresses" );
        }
        if( ipAddresses.size() == 0 ) {
            throw new IllegalArgumentException( "ipAddresses.size()==0" );
        }
        InetAddress[] inetAddresses = new InetAddress[ ipAddresses.size() ];
        inetAddresses = ipAddresses.toArray( inetAddresses );
        return disableMembers( inetAddresses );
    }
    
    
    public ManagementDomain disableMembers( InetAddress... ipAddresses ) throws LostConnectionException, MAException, RepositoryNotWritableException, HostInterfaceNotRegisteredException, MemberAlreadyDisabledException, MAIsRunningException {
        if( ipAddresses == null ) {
            throw new NullPointerException( "ipAddresses" );
        }
        if( ipAddresses.length == 0 ) {
            throw new IllegalArgumentException( "ipAddresses.length==0" );
        }
        ManagementDomain domain = new ManagementDomainImpl( this );
        Set<DomainMember> members = domain.getDomainMembers();
        // Maps each interface address to its member; the domain members are read once, before the
        // loop.
        Map<InetAddress,DomainMember> addressMap = new HashMap<InetAddress, DomainMember>();
        for( DomainMember member : members ) {
            for( InetAddress addr : member.getInterfaces() ) {
                addressMap.put( addr, member );
            }
        }
        Set<String> hostNames = new HashSet<String>();
        for( InetAddress addr : ipAddresses ) {
            DomainMember member = addressMap.get( addr );
            if( member == null ) {
                throw new HostInterfaceNotRegisteredException( addr.getHostAddress() );
            }
            if( member.isRunning() ) {
                throw new MAIsRunningException( member );
            }
            if( !member.isEnabled() ) {
                throw new MemberAlreadyDisabledException( member.getHostName() );
            }
            hostNames.add( member.getHostName() );
        }
        String[] hostArray = hostNames.toArray( new String[ hostNames.size() ]);
        try {
            // The signature string is the JVM binary name of String[], which JMX uses to select
            // the operation.
            AdminApiServer.invoke( server, getMAObjectName(), "disableHost", new Object[]{ hostArray }, new String[]{ "[Ljava.lang.String;" } );
        
        } catch (MgtException e) {
            // Translation of the agent error is left to HADBExceptionMapper; on success the domain
            // object created before the call is returned.
            HADBExceptionMapper.mapSetException( e );
        }
        return domain;
    }

    
    /**
     * Close the connection
     */
    public synchronized void close() {
        // An IOException from closing is only logged, so close never throws and can sit in finally
        // blocks.
        try {
            if( connector != null ) {
                connector.close();
            }
        } catch( IOException e ) {
            logger.warning("Closing connector: "+e.getMessage() );
        }
        
    }

    /**
     * Transfers the MA log file to a local file
     * @param destDir The directory to put the file
     */
    public void getMALogFile( String destDir )
    		throws LostConnectionException, MAException,
    				MANotRunningException, IOException {

        // The file is named after this connection's host, e.g. /tmp with host db1 gives
        // /tmp/db1_ma.log; an existing file is kept by createNewFile and then truncated by the
        // stream.
        File dstFile = new File(
                destDir + File.separator + hostname + "_ma.log");
        dstFile.createNewFile();
        if( ! dstFile.canWrite() ) {
            throw new IOException("not writable destination file:" +
                    dstFile.toString());
        }

        FileOutputStream dstStream = null;
        try {
            dstStream = new FileOutputStream(dstFile);    
            
            ObjectName loggingObj = AdminApiServer.createObjName("HADB:type=Logging");
            // Pulls the log through JMX a chunk at a time from offset 0, and a chunk shorter than
            // the chunk size ends the loop. Example: chunk size 8192 and a 20000-byte log give
            // 8192, 8192 and 3616 bytes at offsets 0, 8192 and 16384. A log that is an exact
            // multiple ends on an empty chunk.
            long offset = 0;
            int nbytes;
            HistFileChunk chunk;
            do {
                // offset is boxed to Long to match the declared long parameter.
                chunk = (HistFileChunk) AdminApiServer.invoke( server, loggingObj, 
                        "transferMALogFileChunk", new Object[] {offset},
                        new String[] { "long" });
                nbytes = chunk.get_nbytes();
                if( nbytes > 0 ) {
                    dstStream.write(chunk.get_bytebuffer(), 0, nbytes);
                    offset += nbytes;
                }
            } while( nbytes >= chunk.get_chunksize() );
        } catch( MgtException mgte ) {
            throw new MAException( mgte );
        } catch( NullPointerException npe ) {
            // A NullPointerException in the transfer, such as from a null chunk, is reported as a
            // failed transfer.
            throw new IOException("Failed getting MA logfile");
        } finally {
            // Close errors are swallowed so they do not replace an exception already propagating.
            if (dstStream != null)
                try {
                    dstStream.close();
                } catch (IOException e) {
                }
        }
    }
    
    /**
     * Value from the most recent connect; reconnect refreshes it.
     */
    public ReleaseInfo getReleaseInfo()
    {
    	return maReleaseInfo;
    }

    /**
     * Transfers the MA log file to a local file over a socket
     * @param destDir The directory to put the file
     * @param port The port the MA serves the file on
     */
    public void getMALogFile( String destDir, int port )
    		throws LostConnectionException, MAException,
    				MANotRunningException, IOException {

        // Same destination naming and writability check as the chunked overload.
        File dstFile = new File(
                destDir + File.separator + hostname + "_ma.log");
        dstFile.createNewFile();

        if( ! dstFile.canWrite() ) {
            throw new IOException("not writable destination file:" +
                    dstFile.toString());
        }

        long srcSize = 0;
        try {
            // Asks the agent over JMX to serve the log on the given port and returns its size; a
            // size of 0 is treated as failure before any socket is opened.
            srcSize = initMALogFileTransfer( port );
        } catch( MgtException mgte ) {
            throw new MAException( mgte );
        }
        if( srcSize == 0 ) {
            throw new IOException("Failed getting MA logfile");
        }
        
        FileOutputStream dstStream = null;
        SocketChannel srcChannel = null;
        try {
            // Connect retries back off by doubling from 100 ms. The sleeps are 100, 200, ... 6400
            // ms, about 12.7 s over 8 attempts, and the next refusal is rethrown. An interrupt
            // is kept and cuts the remaining sleeps short.
            long waittime = 100;
            while (true) {
                try {
                    // SocketChannel.open with an address connects in blocking mode, so
                    // finishConnect returns at once.
                    srcChannel = SocketChannel.open( 
                            new InetSocketAddress( hostname, port ) );
                    srcChannel.finishConnect();
                } 
                catch (ConnectException ce) {
                    if (waittime > 10000)
                        throw ce;

                    try {
                        Thread.sleep(waittime);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }

                    waittime *= 2;
                    
                    continue;
                }
                break;
            }
            
            dstStream = new FileOutputStream(dstFile);        
            FileChannel dstChannel = dstStream.getChannel();
            
            // Copies at most 8192 bytes per call at the running file position until srcSize bytes
            // are written; e.g. 20000 bytes take 8192, 8192 and 3616. A call returning nothing
            // ends the loop early, leaving a shorter file without an exception.
            long dstPos = 0;
            do {
                long bytesTransfered = dstChannel.transferFrom(
                        srcChannel, dstPos, 8192);
                if( bytesTransfered <= 0 )
                    break; //Connection lost
                dstPos += bytesTransfered;
            } while( dstPos < srcSize );
        } finally {
            // File and socket are closed independently, each ignoring its own close error.
            if (dstStream != null)
                try {
                    dstStream.close();
                } catch (IOException e) {
                }

            if( srcChannel != null) {
                try {
                    srcChannel.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * port is boxed for the int signature; the returned Long is unboxed into the size.
     */
    private long initMALogFileTransfer(int port) throws MgtException, MAException, LostConnectionException {
        Long val = (Long) AdminApiServer.invoke( server, AdminApiServer.createObjName("HADB:type=Logging"), 
                "initMALogFileTransfer", new Object[] {port}, new String[] { "int" });
        return val;
    }
    
    /**
     * Only challenge mode 2 triggers an exchange; any other mode returns without further calls, so
     * the caller counts as authenticated. In mode 2 the seed and then the challenge are fetched.
     * The response is the password encrypted with the seed, then encrypted again with the
     * challenge, and a false reply from the agent fails. Agent errors become
     * AuthenticationFailedException while LostConnectionException passes through.
     */
    void   authenticateUser(String username, String password)
	   throws AuthenticationFailedException,
    		  LostConnectionException
    {
        try {
	        int mode = getChallengeMode(username);
	
	        // mode 2: challenge-response authentication
	        if (mode == 2)  {
			// A null password cannot answer the challenge; createDomain relies on this to spot
			// agents that demand a password.
			if ( password == null) {
			    throw new AuthenticationFailedException("No password supplied");
			}
			
	            byte[] seed = getChallengeSeed(username);
	            byte[] challenge = getChallenge(username);
	            MgtPassword pwd = new MgtPassword();
	            byte[] tmp = pwd.encryptPassword(seed, password.getBytes());
	            byte[] response = pwd.encryptPassword(tmp, challenge);
	            if (!sendChallengeResponse(username, challenge, response)) {
	                throw new AuthenticationFailedException("Challenge response rejected");
	            }
	        }
	    } catch( MgtException e ) {
	        throw new AuthenticationFailedException( e );
	    } catch( MAException e ) {
	        throw new AuthenticationFailedException( e );
	    }
    }
    
    /**
     * Package-private; in this code it is built by MAConnectionFactory and by createDomain. A null
     * username becomes admin, while a null password stays null. All fields are set before connect
     * because connect reads them, and a failed connect throws from the constructor.
     */
    MAConnection( String hostname, int port, String username, String password ) 
       	throws AuthenticationFailedException, 
              NoAgentsReachedException,
              LostConnectionException {
        if( username == null ) {
            username = "admin";
        }
        this.hostname = hostname;
        this.username = username;
        this.password = password;
        this.port = port;        
        connect();
    }
    
    /**
     * Drops the old connector, logging a close failure at fine level only. It then runs the full
     * connect again, which yields a new session id and authenticates with the currently stored
     * username and password.
     */
    void reconnect() 
    			throws AuthenticationFailedException, 
           			NoAgentsReachedException,
           			LostConnectionException {
        try {
            if( connector != null ) {
                connector.close();
            }
        } catch( IOException ioe ) {
            logger.fine("Could not close connection "+ioe );
        }
        connect();
    }
    
    private void connect() 
    			throws AuthenticationFailedException, 
        					NoAgentsReachedException,
        					LostConnectionException {
        try {
            
            // Any failure in this block, checked or not, becomes NoAgentsReachedException naming
            // host:port.
            JMXServiceURL url = new JMXServiceURL( "jmxmp", hostname, port );
            connector = JMXConnectorFactory.connect( url );
            
            sessionId = "adminapisession_" + random.nextInt();
            server = connector.getMBeanServerConnection();

        } catch( Exception e ) {
            throw new NoAgentsReachedException( hostname+":"+port, e );
        }
        
        // connected turns true only after authentication and the release exchange both succeed;
        // otherwise finally closes the connector before the exception propagates.
        boolean connected = false;
        try {
        authenticateUser(username, password);

        try {			
	   	    // Protocol or agent errors here surface as LostConnectionException, not as
	   	    // authentication failures.
	   	    maReleaseInfo = exchangeReleaseInfo();
	    } catch( MgtException mgte ) {
	   		throw new LostConnectionException( mgte );
	    } catch( MAException mae ) {
		   throw new LostConnectionException( mae );
	    }
        connected = true;
        } finally {
            if( !connected ) {
                close();
            }
        }
    }
    
    /**
     * Package-private because createDomain also uses it; returns the seed the auth MBean gives for
     * this user.
     */
    byte[] getChallengeSeed(String username)
        throws MgtException , MAException, LostConnectionException {

		byte[] val = (byte[]) AdminApiServer.invoke( server, 
                getAuthObjectName(), "getChallengeSeed", 
                new Object[] { username }, new String[] {
                        "java.lang.String" });
		return val;
    }

    /**
     * The Integer reply is unboxed; authenticateUser acts only on mode 2.
     */
    private int getChallengeMode(String username)
           throws MgtException, MAException, LostConnectionException {
		Integer val = (Integer)AdminApiServer.invoke( server, getAuthObjectName(), 
                "getChallengeMode", 
                new Object[] { username }, new String[] { 
                        "java.lang.String" });
		return val;
    }
    
    private byte[] getChallenge(String username)
	      throws MgtException,
                 MAException, 
                 LostConnectionException {

		byte[] val = (byte[]) AdminApiServer.invoke( server, getAuthObjectName(), 
                "getChallenge", 
                new Object[] { username }, 
                new String[] { "java.lang.String" });
        return val;
    }
    
    /**
     * Used by createDomain when no domain password is given.
     */
    private boolean requestNoAuthentication(String username) throws MgtException, MAException, LostConnectionException 
    {
        Boolean val = (Boolean) AdminApiServer.invoke( server, getAuthObjectName(), 
                "requestNoAuthentication", 
                new Object[] { username }, 
                new String[] { "java.lang.String" });
        return val;
    }

    /**
     * Parameter types come from the arrays' runtime classes, which for byte[] gives [B, the JVM
     * name JMX matches.
     */
    private boolean sendChallengeResponse(String username, byte[] challenge, byte[] response) throws MgtException, MAException, LostConnectionException 
    {
        Boolean val = (Boolean) AdminApiServer.invoke( server, getAuthObjectName(), 
                "sendChallengeResponse", 
                new Object[] { username, challenge, response }, 
                new String[] { "java.lang.String", 
                               challenge.getClass().getName(), 
                               response.getClass().getName() });
        return val.booleanValue();
    }

    private ObjectName getAuthObjectName( ) {
        return AdminApiServer.createObjName("HADB:type=auth");
    }
    
    /**
     * Target of disableHost and logMessage.
     */
    ObjectName getMAObjectName( ) {
        return AdminApiServer.createObjName("HADB:type=HADBManagement");
    }

    /**
     * Sends the local agent and bundle protocol version numbers first, discarding the reply. It
     * then sends this side's ReleaseInfo and returns the agent's. Errors from either call
     * propagate, and connect turns them into LostConnectionException.
     */
    private ReleaseInfo exchangeReleaseInfo()
	throws MgtException, MAException, LostConnectionException
    {

        int agentProtocolVersion = AgentProtocolVersion.getVersion();
        int apiProtocolVersion = BundleProtocolVersion.getVersion();
	
        AdminApiServer.invoke( server, getAuthObjectName(), 
                "exchangeProtocolVersions", 
                new Object[] { new Integer(agentProtocolVersion),
                               new Integer(apiProtocolVersion) }, 
                new String[] { "int", "int" });

        ReleaseInfo releaseInfo = Release.getReleaseInfo();

        return (ReleaseInfo) AdminApiServer.invoke( server, getAuthObjectName(), 
			     "exchangeReleaseInfo", 
			     new Object[] {releaseInfo }, 
			     new String[] { "com.sun.hadb.mgt.ReleaseInfo" });
    }

    
    /**
     * Current connection; reconnect replaces it, so fetch it again rather than keep an old
     * reference.
     */
    MBeanServerConnection getMBeanServerConnection( ) {
        return server;
    }
    
    public int getPort() {
        return port;
    }
    
    /**
     * Changes with every connect.
     */
    String getSessionID( ) {
        return sessionId;
    }
    
    String getUsername() {
    	return username;
    }

    String getPassword() {
	return password;
    }

    /**
     * Only updates the stored value, which the next reconnect uses to authenticate; the agent is
     * not contacted.
     */
    void setPassword(String password) {
	this.password = password;
    }
    
    public String getHostName() {
        return hostname;
    }


    /**
     * A null message is dropped silently; agent errors go through
     * HADBExceptionMapper.mapException.
     */
    public void logMessage( String message )
                    throws MAException, LostConnectionException {
        if( message == null ) {
            return;
        }
        try {
            
            AdminApiServer.invoke( server, getMAObjectName(), 
                    "logMessage", 
                    new Object[] { message }, 
                    new String[] { "java.lang.String" });
            
        } catch (MgtException e) {
            HADBExceptionMapper.mapException( e );
        }
    }
    
    /**
     * Per-connection generator for the session id suffix.
     */
    private final Random random = new Random();
    /**
     * Set once by the constructor and reused by every reconnect.
     */
    private final int port;
    private final Logger logger = Logger.getLogger( "com.sun.hadb.adminapi" );
    
}
