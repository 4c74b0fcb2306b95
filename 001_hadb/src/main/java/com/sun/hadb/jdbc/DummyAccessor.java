package com.sun.hadb.jdbc;

import java.sql.SQLWarning;

/**
 * Column accessor that only collects warnings and remembers
 * whether the last value read was null.
 */
class DummyAccessor implements ColumnAccessor {

    SQLWarning warnings = null;

    boolean lastNull = false;

    public void addWarning(SQLWarning w) {
	// The first warning stays the head; SQLWarning.setNextWarning appends later ones to the end of
	// the chain.
	if (warnings == null)
	    warnings = w;
	else
	    warnings.setNextWarning(w);
    }

    public void setWasNull(boolean wasNull) {
	// Overwritten on each read, so it reflects only the most recent value.
	lastNull = wasNull;
    }
}
