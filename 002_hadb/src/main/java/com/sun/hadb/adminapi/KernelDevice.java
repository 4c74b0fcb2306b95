package com.sun.hadb.adminapi;

/**
 * Represents a device being used by HADB 's kernel.
 */


public interface KernelDevice
	extends Device {

	/**
	 * Return the size of the block in this device.
	 *
	 * @return <code>int</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public int getBlockSize()
		throws LostConnectionException, MAException;

	/**
	 * Returns the total number of blocks on the mirror device.
	 *
	 * @return <code>int</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public int getTotalBlocks()
		throws LostConnectionException, MAException;

	/**
	 * Returns the number of blocks available on the mirror device.
	 *
	 * @return <code>int</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public int getFreeBlocks()
		throws LostConnectionException, MAException;

	/**
	 * Returns the percentage value of the number of blocks in use on the mirror device.
	 *
	 * @return <code>float</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public float getUsage()
		throws LostConnectionException, MAException;

	/**
	 * Returns the number of reads made from the mirror device.
	 *
	 * @return <code>int</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public int getNumberOfReads()
		throws LostConnectionException, MAException;

	/**
	 * Returns the number of writes made to the mirror device.
	 *
	 * @return <code>int</code>
	 *
	 * @throws LostConnectionException
	 *             If the connection to the MA is lost
	 * @throws MAException
	 *             If some error occurs in the connected MA or database
	 */
	public int getNumberOfWrites()
		throws LostConnectionException, MAException;

}
