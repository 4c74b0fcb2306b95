/*
 * Feeds MgtExceptions with chosen codes and argument strings to HADBExceptionMapper's map methods,
 * and checks which adminapi exception each one throws and what it reads out of the argument. The
 * tests fix the argument formats: which separator splits host, port, path or keys, and how numbers
 * and node states are parsed.
 */
package com.sun.hadb.adminapi;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeState;
import java.util.Set;
import org.junit.jupiter.api.Test;

class HADBExceptionMapperTest {

    @Test
    void configureArgumentsAreParsedIntoTheExceptions() throws Exception {
	// "h1:15200" splits at the colon into the host name and the port, which comes back as an int.
	PortInUseException port = assertThrows(PortInUseException.class,
		() -> HADBExceptionMapper.mapConfigureDatabaseException(new MgtException(21055, "h1:15200")));
	assertEquals("h1", port.getHostName());
	assertEquals(15200, port.getPort());
	// The test expects everything after the host and its colon, further colons included, so
	// "h1:shm:42" gives "shm:42".
	IPCResourceInUseException ipc = assertThrows(IPCResourceInUseException.class,
		() -> HADBExceptionMapper.mapConfigureDatabaseException(new MgtException(21054, "h1:shm:42")));
	assertEquals("shm:42", ipc.getResourceCheckResult());
	// Path and host are split at the first space, so "/data h 2" gives path "/data" and host "h
	// 2", the rest of the string.
	PathNotFoundException path = assertThrows(PathNotFoundException.class,
		() -> HADBExceptionMapper.mapConfigureDatabaseException(new MgtException(21028, "/data h 2")));
	assertEquals("/data", path.getPath());
	assertEquals("h 2", path.getHostName());
	// Comma-separated key=value pairs yield only their keys, returned as a set; the values are not
	// kept.
	IllegalAttributeCombinationException comb = assertThrows(IllegalAttributeCombinationException.class,
		() -> HADBExceptionMapper.mapConfigureDatabaseException(new MgtException(21088, "A=1,B=22")));
	assertEquals(Set.of("A", "B"), comb.getAttributeKeys());
	// codes it does not list are left to the caller
	HADBExceptionMapper.mapConfigureDatabaseException(new MgtException(21008, "db"));
    }

    @Test
    void eachMapperPicksItsExceptionAndHandsTheRestOn() {
	// The argument "stopped" becomes NodeState.stopped, and the thrown exception carries code
	// 21500 plus its own adminapi constant rather than 21037.
	InvalidNodeStateException state = assertThrows(InvalidNodeStateException.class,
		() -> HADBExceptionMapper.mapNodeGetException(new MgtException(21037, "stopped")));
	assertEquals(NodeState.stopped, state.getNodeState());
	assertEquals(21500 + HADBException.INVALID_NODE_STATE, state.getErrorCode());
	// The node number is parsed from the argument string "3" into an int.
	assertEquals(3, assertThrows(MirrorNodeNotAvailableException.class,
		() -> HADBExceptionMapper.mapNodeAvailOperationException(new MgtException(21074, "3"))).getNodeNumber());
	assertEquals("db1", assertThrows(DatabaseDeletedException.class,
		() -> HADBExceptionMapper.mapNodeAvailOperationException(new MgtException(21075, "db1"))).getDatabaseName());
	// No argument is needed for 21069; the exception is thrown all the same.
	assertThrows(RepositoryNotWritableException.class,
		() -> HADBExceptionMapper.mapNodeAvailOperationException(new MgtException(21069)));
	// 21071 means a database on the member for a domain operation, the bundle in use for a bundle one
	assertEquals("h1", assertThrows(MemberHasDatabaseException.class,
		() -> HADBExceptionMapper.mapDomainOperationException(new MgtException(21071, "h1"))).getHostName());
	assertThrows(BundleInUseAtMemberException.class,
		() -> HADBExceptionMapper.mapSoftwareBundleOperationException(new MgtException(21071, "h1")));
	assertEquals("h2", assertThrows(MANotRunningException.class,
		() -> HADBExceptionMapper.mapDomainOperationException(new MgtException(21084, "h2"))).getHostName());
	assertThrows(LostConnectionException.class,
		() -> HADBExceptionMapper.mapSoftwareBundleOperationException(new MgtException(21048)));
	// The test expects the bundle mapper, given 21084, to wrap this same MgtException object as
	// the cause of a plain MAException, where the domain mapper gave MANotRunningException.
	MgtException other = new MgtException(21084, "h2");
	assertSame(other, assertThrows(MAException.class,
		() -> HADBExceptionMapper.mapSoftwareBundleOperationException(other)).getCause());
    }
}
