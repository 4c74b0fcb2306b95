package com.sun.hadb.mgt;

import java.io.Serializable;

/**
 * A class to hold lock resource information.
 */
public class LockInformation
implements Serializable {

    static final long serialVersionUID = -9153039448369776730L;


    /**
     * Construct a representation of database
     * lock resource information.
     */
    public
    LockInformation(int numberOfLocks,
		    int numberOfLockWaits, 
		    int numberOfFreeLocks,
		    int numberOfExclusiveLocks,
		    int numberOfSharedLocks) {

	// No relation between the counts is checked; each is stored as given.
	this.numberOfLocks = numberOfLocks;
	this.numberOfLockWaits = numberOfLockWaits;
	this.numberOfFreeLocks = numberOfFreeLocks;
	// Exclusive locks are stored as write locks and shared locks as read locks. The getters and
	// toString use the two names for the same values.
	this.numberOfWriteLocks = numberOfExclusiveLocks;
	this.numberOfReadLocks = numberOfSharedLocks;
    }


    /**
     * Get the number of locks in the table.
     * @return the number of locks in the table
     */
    public int
    getNumberOfLocks() {
	return(this.numberOfLocks);
    }


    /**
     * Get the number waits to acquire locks.
     * @return the number waits to acquire locks
     */
    public int
    getNumberOfLockWaits() {
	return(this.numberOfLockWaits);
    }



    /**
     * Get the number of unacquired locks.
     * @return the number of unacquired locks
     */
    public int
    getNumberOfFreeLocks() {
	return(this.numberOfFreeLocks);
    }


    /**
     * Get the number locks acquired for write.
     * @return the number of exclusively acquired locks
     */
    public int
    getNumberOfExclusiveLocks() {
	return(this.numberOfWriteLocks);
    }


    /**
     * Get the number locks acquired for read
     * @return the number of shared acquired locks
     */
    public int
    getNumberOfSharedLocks() {
	return(this.numberOfReadLocks);
    }


    public String
    toString() {

        // Prints in constructor argument order, with the exclusive and shared counts labelled
        // WriteLocks and ReadLocks. The fields are final, so these values never change after
        // construction.
        return("Locks=" + this.numberOfLocks +
	     " (LockWaits=" + this.numberOfLockWaits +
	     ", FreeLocks=" + this.numberOfFreeLocks +
	     ", WriteLocks=" + this.numberOfWriteLocks +
	     ", ReadLocks=" + this.numberOfReadLocks + ")");
    }


    private final int numberOfLocks;
    private final int numberOfLockWaits; 
    private final int numberOfFreeLocks;
    private final int numberOfWriteLocks;
    private final int numberOfReadLocks;
}
