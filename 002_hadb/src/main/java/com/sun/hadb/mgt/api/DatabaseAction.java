/*
 * Ranks database actions by an integer level from 0 (no action) to 5. The comparisons and update
 * use only that number, so merging actions with update keeps the most demanding one: UPDATE_CONFIG
 * (2) updated with ROLLING_RESTART (4) becomes 4.
 */
package com.sun.hadb.mgt.api;

class DatabaseAction {

    private int action;
    public DatabaseAction(int action) {
        this.action = action;
    }

    /**
     * Changes this instance in place; applied to one of the shared constants below, it would
     * change that constant for all users.
     */
    public void update(DatabaseAction otherAction) {
        if (otherAction.getAction() > action) {
            action = otherAction.getAction();
        }
    }

    /**
     * Overloads rather than overrides Object.equals, so hash collections and equals(Object) still
     * compare by identity; a null argument throws NullPointerException.
     */
    public boolean equals( DatabaseAction right ) {
        return (right.getAction() == getAction());
    }

    public boolean isBiggerOrEqual(DatabaseAction other) {
        return (getAction() >= other.getAction());
    }

    public boolean isSmallerOrEqual(DatabaseAction other) {
        return (getAction() <= other.getAction());
    }


    public boolean isBigger(DatabaseAction other) {
        return (getAction() > other.getAction());
    }

    public boolean isSmaller(DatabaseAction other) {
        return (getAction() < other.getAction());
    }

    public int getAction() {
        return action;
    }

    public String toString() {
        switch(action) {
        case 0:  return "no action";
        case 1:  return "update device";
        case 2:  return "update config";
        case 3:  return "rescan config";
        case 4:  return "rolling restart";
        case 5:  return "rolling restart update devices";
        default: return "invalid action";
        }
    }

    public static final DatabaseAction NO_ACTION = new DatabaseAction(0);
    public static final DatabaseAction UPDATE_DEVICE = new DatabaseAction(1);
    public static final DatabaseAction UPDATE_CONFIG = new DatabaseAction(2);
    public static final DatabaseAction RESCAN_CONFIG = new DatabaseAction(3);
    public static final DatabaseAction ROLLING_RESTART = new DatabaseAction(4);
    public static final DatabaseAction ROLLING_RESTART_UPDATE_DEVICES = new DatabaseAction(5);

}
