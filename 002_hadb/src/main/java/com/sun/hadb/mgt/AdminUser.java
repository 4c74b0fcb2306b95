/*
 * Holds one database administrative user: a name fixed at construction, a password that starts
 * null until setPassword is called, and a flag that starts true and is read and written through
 * the overloaded useAdminPassword pair.
 */
package com.sun.hadb.mgt;

/** 
 * This class represents a database administrative user.
 *
 */
public class AdminUser {
    private final String username;
    private String password;
    private boolean useadminpassword;

    public AdminUser(String userName) {
        this.username = userName;
        this.password = null;
        this.useadminpassword = true;
    }


    public void useAdminPassword(boolean use) {
        this.useadminpassword = use;
    }

    public boolean useAdminPassword() {
        return this.useadminpassword;
    }

    public String getName() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String pwd) {
        this.password = pwd;
    }

    public String toString() {
        // The password itself never appears here; only whether it is null shows, as NULL or a row
        // of asterisks.
        return "userName = " + username +
               ", useAdminPassword = " + useadminpassword +
               ", password = " + (password==null ? "NULL" : "*******");
    }
}
