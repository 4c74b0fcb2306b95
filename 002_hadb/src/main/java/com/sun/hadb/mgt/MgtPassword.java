/*
 * Hashes a seed followed by a digest with the SHA algorithm into a 20-byte array, and returns null
 * when that algorithm is unavailable.
 */
package com.sun.hadb.mgt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MgtPassword {
    private MessageDigest mdigest = null;

    public byte[] encryptPassword(byte[] seed, byte[] digest) {
	byte[] barr = new byte[20];

	for (int i = 0; i < 20; i++) {
	    barr[i] = 0x0;
	}
	try {
	    mdigest = MessageDigest.getInstance("SHA");
	    mdigest.update(seed);
	    mdigest.update(digest);
	    byte[] mdig = mdigest.digest();
	    System.arraycopy(mdig, 0, barr, 0, mdig.length);
	    return barr;
	} catch (NoSuchAlgorithmException e) {
	    return null;
	}
    } 
}
