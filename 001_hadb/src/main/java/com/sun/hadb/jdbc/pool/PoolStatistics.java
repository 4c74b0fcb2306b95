/*
 * Holds request counters and size figures for one pool. Pool updates the counters while holding
 * the lock on its own instance and hands out copies made with the copy constructor, filling in
 * sizes and running time on each copy.
 */
package com.sun.hadb.jdbc.pool;

public class PoolStatistics {
    public long totalRequests;
    public long totalReturns;

    public int currentSize;
    public int busyCount;
    public int freeCount;
    public long runningTime;
    public long contentionBlock;
    public int maximumSize;

    public long idleDropped;
    
    public PoolStatistics() {
    }

    public PoolStatistics(PoolStatistics from) {
	totalRequests = from.totalRequests;
	totalReturns = from.totalReturns;
	currentSize = from.currentSize;
	busyCount = from.busyCount;
	freeCount = from.freeCount;
	runningTime = from.runningTime;
	contentionBlock = from.contentionBlock;
	maximumSize = from.maximumSize;
	idleDropped = from.idleDropped;
    }

    /**
     * runningTime and maximumSize are not included in the text.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("totalRequests=").append(totalRequests).append(" ")
	  .append("totalReturns=").append(totalReturns).append(" ")
	  .append("currentSize=").append(currentSize).append(" ")
	  .append("busyCount=").append(busyCount).append(" ")
	  .append("freeCount=").append(freeCount).append(" ")
	  .append("contentionBlock=").append(contentionBlock).append(" ")
	  .append("idleDropped=").append(idleDropped);
	return sb.toString();
    }
}
