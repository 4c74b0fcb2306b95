/*
 * Translates MgtException error codes from the management layer into the checked exceptions of the
 * admin API. Each mapper logs the exception, throws for the codes it handles itself, and passes
 * the rest to a more general mapper. For example, mapNodeAvailOperationException falls through
 * mapNodeOperationException, mapOperationException and mapSetException to mapException. Apart from
 * mapConfigureDatabaseException, every mapper ends by throwing, because mapException throws on all
 * of its paths. mapConfigureDatabaseException returns normally for codes it does not know, so a
 * caller must follow it with another mapper if the error should still surface.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeState;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class maps MgtExceptions into HADB specific
 * exceptions. The case labels are MgtException error codes.
 */
class HADBExceptionMapper {
    /**
     * Map a MgtException to a MAException or LostConnectionException
     */
    public static void mapException(MgtException e)
            throws MAException, LostConnectionException {
        // Logged with its stack trace before translation. Some mapped exceptions, such as
        // MANotRunningException, are built only from the args and carry no cause. Each level of a
        // chain logs again, so an unhandled code passed to mapNodeAvailOperationException is
        // logged five times.
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        // Only this code becomes LostConnectionException. Every other code, including ones handled
        // nowhere else, becomes MAException.
        case MgtException.LOST_CONNECTION:
            throw new LostConnectionException(e);
        default:
            throw new MAException(e);
        }
    }
    
    /**
     * Map a MgtException to a MAException, LostConnectionException,
     * or RepositoryNotWritableException
     */
    public static void mapSetException(MgtException e)
            throws MAException, LostConnectionException,
            RepositoryNotWritableException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        case MgtException.REPOSITORY_NOT_WRITEABLE:
            throw new RepositoryNotWritableException(e);
        default:
            mapException(e);
        }
    }
    
    /**
     * Map a MgtException to a MANotRunningException,
     * RepositoryNotWritableException, LostConnectionException,
     * or MAException
     */
    public static void mapOperationException(MgtException e)
            throws MANotRunningException, RepositoryNotWritableException,
            LostConnectionException, MAException {        
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        // Both codes become MANotRunningException, built from the exception's args string alone.
        case MgtException.FAILED_MA_CONNECT:
        case MgtException.AGENT_UNAVAILABLE:
            throw new MANotRunningException(e.getArgs());
        default:
            mapSetException(e);
        }
    }
    
    /**
     * Map a MgtException to a DatabaseDeletedException,
     * LostConnectionException,
     * or MAException
     */
    public static void mapDatabaseGetException(MgtException e)
            throws MAException, LostConnectionException,
            DatabaseDeletedException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        // A database that is missing and one that is marked for deletion are both reported as
        // deleted.
        case MgtException.DATABASE_DOES_NOT_EXIST:
        case MgtException.DATABASE_IS_TO_BE_DELETED:
            throw new DatabaseDeletedException(e.getArgs(), e);
        default:
            mapException(e);
        }
    }
    
    /**
     * Map a MgtException to a DatabaseDeletedException, LostConnectionException,
     * MAException, or InvalidNodeStateException
     */
    public static void mapNodeGetException(MgtException e)
            throws MAException, LostConnectionException,
            DatabaseDeletedException, InvalidNodeStateException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        case MgtException.INVALID_NODE_STATE_FOR_OPERATION:
            // The args string is parsed into the NodeState that the exception reports.
            throw new InvalidNodeStateException(
                    NodeState.parse(e.getArgs()), e);
        default:
            mapDatabaseGetException(e);
        }
    }
    
    /**
     * Map a MgtException to a MANotRunningException,
     * RepositoryNotWritableException,
     * MemberNotInThisDomainException,
     * MemberHasDatabaseException,
     * LostConnectionException,
     * or MAException
     */
    public static void mapDomainOperationException(MgtException e)
            throws MANotRunningException, RepositoryNotWritableException,
            MemberNotInThisDomainException, MemberHasDatabaseException,
            LostConnectionException, MAException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        case MgtException.HOST_NOT_REGISTERED:
        case MgtException.DIFFERENT_DOMAIN:
            throw new MemberNotInThisDomainException(e.getArgs());
        // The code is matched as a numeric literal rather than as a named MgtException constant.
        case 21071:
            throw new MemberHasDatabaseException(e.getArgs());
        default:
            mapOperationException(e);
         }
    }
    
    /**
     * Map a MgtException to a LostConnectionException, MAException,
     * BundleInUseAtMemberException, BundleNotRegisteredAtHost,
     * or RepositoryNotWritableException
     */
    public static void mapSoftwareBundleOperationException(MgtException e)
            throws LostConnectionException, MAException,
            BundleNotRegisteredAtHostException,
            RepositoryNotWritableException, BundleInUseAtMemberException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        // Unmatched codes go straight to mapException rather than to mapOperationException. Here a
        // failed agent connection therefore surfaces as MAException, not MANotRunningException.
        case MgtException.BUNDLE_NOT_FOUND:
            throw new BundleNotRegisteredAtHostException(e.getArgs());
        case MgtException.REPOSITORY_NOT_WRITEABLE:
            throw new RepositoryNotWritableException(e);
        case MgtException.BUNDLE_IS_IN_USE:
            throw new BundleInUseAtMemberException(e.getArgs());
        default:
            mapException(e);
        }
    }
    
    /**
     * Map a MgtException to a DatabaseDeletedException,
     * LostConnectionException,
     * MAException, MANotRunningException,
     * RepositoryNotWritableException, InvalidDatabaseStateException
     */
    public static void mapDatabaseOperationException(MgtException e)
            throws LostConnectionException,
            MAException, DatabaseDeletedException,
            MANotRunningException, InvalidDatabaseStateException,
            RepositoryNotWritableException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        case MgtException.DATABASE_DOES_NOT_EXIST:
        case MgtException.DATABASE_IS_TO_BE_DELETED:
            // Fall through for database or node does not exist
            throw new DatabaseDeletedException(e.getArgs(), e);
        // Handled only in this chain. mapNodeOperationException lets the same code reach
        // MAException.
        case MgtException.INVALID_DATABASE_STATE:
            throw new InvalidDatabaseStateException(e);
        default:
            mapOperationException(e);
        }
    }
    
    /**
     * Map a MgtException to an AttributeIsStaticException,
     * NotEnoughSpaceOnDeviceException,
     * IPCResourceInUseException, PortInUseException,
     * PathNotFoundException, PermissionDeniedException,
     * IllegalAttributeCombinationException,
     * BundleNotRegisteredAtHostException,
     * or HostInterfaceNotRegisteredException.
     * Other error codes are ignored.
     */
    public static void mapConfigureDatabaseException(MgtException e)
            throws PortInUseException, IPCResourceInUseException,
            PathNotFoundException, PermissionDeniedException,
            AttributeIsStaticException, NotEnoughSpaceOnDeviceException,
            BundleNotRegisteredAtHostException,
            HostInterfaceNotRegisteredException,
            IllegalAttributeCombinationException {
        logger.log(Level.INFO, "Mapping exception", e);
        // Each case below parses e.getArgs() in its own format before building the exception.
        switch (e.getErrorCode()) {
        case MgtException.ATTRIBUTE_IS_STATIC:
        case MgtException.CFGVAR_READ_ONLY:
            throw new AttributeIsStaticException(e.getArgs(), e);
        case MgtException.SYSTEM_RESOURCE_UNAVAILABLE:
        case MgtException.SHARED_MEMORY_GET_FAILED:
            // The limit of 2 splits only at the first colon, so any colons in the result text are
            // kept. "h1:check failed: x" gives host "h1" and result "check failed: x". The args
            // must contain a colon, and the IPC base is not known here, so -1 is passed.
            String [] args = e.getArgs().split(":", 2);
            throw new IPCResourceInUseException(args[0], -1, args[1], e);
        case MgtException.PORT_ADDRESS_IN_USE:
        case MgtException.PORTBASE_OVERLOAD:
            // The second colon-separated part must be an integer, otherwise parseInt throws
            // NumberFormatException. "h1:15200" gives "h1" and port 15200. Any parts after the
            // second are ignored.
            args = e.getArgs().split(":");
            throw new PortInUseException(args[0],
                    Integer.parseInt(args[1]), e);
        case MgtException.NOT_ENOUGH_DISK_SPACE_ON_DEVICE:
            // Splits at the first whitespace character only. "h1 /data/dev0 full" gives "h1" and
            // "/data/dev0 full". The args must contain whitespace.
            args = e.getArgs().split("\\s", 2);
            throw new NotEnoughSpaceOnDeviceException(args[0], args[1], e);
        case MgtException.NO_SUCH_FILE_OR_DIR:
            args = e.getArgs().split("\\s", 2);
            throw new PathNotFoundException(args[0], args[1], e);
        case MgtException.PERMISSION_DENIED:
            args = e.getArgs().split("\\s", 2);
            throw new PermissionDeniedException(args[0], args[1], e);
        case MgtException.BUNDLE_NOT_FOUND:
            throw new BundleNotRegisteredAtHostException(
                    e.getArgs());
        case MgtException.HOSTINTERFACE_NOT_REGISTERED:
            throw new HostInterfaceNotRegisteredException(e.getArgs(), e);
        case MgtException.ATTRIBUTES_CO_DEPENDENT:
            // The pattern strips each "=digits" and an optional trailing comma, leaving the keys.
            // "A=1,B=22" splits into "A" and "B", because Java drops trailing empty strings. The
            // TreeSet then sorts the keys and removes duplicates.
            throw new IllegalAttributeCombinationException(
                    new TreeSet(Arrays.asList(e.getArgs().split("=\\d+,?"))), e);
        // Returning here lets the caller decide what to do with codes that are not configuration
        // errors.
        default:
            // Ignore
            return;
        }
    }
    
    /**
     * Map a MgtException to a DatabaseDeletedException,
     * LostConnectionException,
     * MAException, MANotRunningException,
     * RepositoryNotWritableException, MirrorNodeNotAvailableException
     */
    public static void mapNodeAvailOperationException(MgtException e)
            throws LostConnectionException,
            MAException, DatabaseDeletedException,
            MANotRunningException,
            RepositoryNotWritableException, MirrorNodeNotAvailableException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        case MgtException.MIRROR_NODE_NOT_AVAILABLE:
            // The whole args string must parse as an integer, or NumberFormatException is thrown
            // instead.
            throw new MirrorNodeNotAvailableException(
                    Integer.parseInt(e.getArgs()));
        default:
            mapNodeOperationException(e);
        }
    }
    
    
    /**
     * Map a MgtException to a DatabaseDeletedException,
     * LostConnectionException,
     * MAException, MANotRunningException,
     * RepositoryNotWritableException
     */
    public static void mapNodeOperationException(MgtException e)
            throws LostConnectionException,
            MAException, DatabaseDeletedException,
            MANotRunningException,
            RepositoryNotWritableException {
        logger.log(Level.INFO, "Mapping exception", e);
        switch (e.getErrorCode()) {
        // Same deleted-database handling as mapDatabaseOperationException. Other codes go straight
        // to mapOperationException without the INVALID_DATABASE_STATE check.
        case MgtException.DATABASE_DOES_NOT_EXIST:
        case MgtException.DATABASE_IS_TO_BE_DELETED:
            // Fall through for database or node does not exist
            throw new DatabaseDeletedException(e.getArgs(), e);
        default:
            mapOperationException(e);
        }
    }
    
    /**
     * Uses the same logger name as DomainMemberImpl and HADBException, so one level setting
     * controls the INFO messages from all of them.
     */
    private final static Logger logger=Logger.getLogger("com.sun.hadb.adminapi");
}
