/*
 * Turns a plaintext password into a fixed 32-byte hash and uses that hash to answer a digest
 * supplied later. The constructor pads the text with spaces to 32 characters (longer text is kept
 * whole) and stores its SHA digest; encryptPassword hashes the stored value followed by the
 * supplied bytes.
 */
package com.sun.hadb.comm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

public class Password {

    public Password(String plaintextpassword) {
	StringBuffer str = new StringBuffer(plaintextpassword);

	// pad to 32 characters
	for (int i=plaintextpassword.length(); i < 32; i++)
	    str.append(' ');

	plaintext = str.toString();

	try {
	    mdigest = MessageDigest.getInstance("SHA");
	    mdigest.update(plaintext.getBytes());

	    // SHA yields 20 bytes, so bytes 20 to 31 stay zero; if the algorithm is missing, password
	    // stays null.
	    password = new byte[32];

	    for (int i=0; i < 32; i++) {
		password[i] = 0;
	    }

	    byte[] pass = mdigest.digest();
	    
	    System.arraycopy(pass, 0, password, 0, pass.length);
	} catch(NoSuchAlgorithmException e) {
	    logger.log(Level.SEVERE, "Password encryption algorithm not found", e);
	}
    }

    public byte[] getPassword() {
	return password;
    }
    public byte[] encryptPassword(byte[] digest) {
	byte[] barr = new byte[32];
	for (int i=0; i < 32; i++)
	    barr[i] = 0;

	try {
	    mdigest = MessageDigest.getInstance("SHA");
	    mdigest.update(password);
	    mdigest.update(digest);
	    byte[] mdig = mdigest.digest();
	    // The same 20-byte digest, zero-padded to 32 bytes.
	    System.arraycopy(mdig, 0, barr, 0, mdig.length);

	    return barr;

	} catch(NoSuchAlgorithmException e) {
	    logger.log(Level.SEVERE, "password encryption failed", e);
	    return null;
	}
    }

    MessageDigest mdigest = null;
    String plaintext;
    private byte[] password = null;
    private java.util.logging.Logger logger =
	CommLogFactory.getCommLogger();
}
