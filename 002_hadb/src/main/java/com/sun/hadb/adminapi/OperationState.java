package com.sun.hadb.adminapi;

/**
 * Operation state.
 *
 * The OperationState enumerator, which provides information about operation
 * status.
 *
 */
public enum OperationState {

    active(1),
    failed(2),
    completed(3),
    obsolete(4);	/* obsolete - the operation is no longer known at MA */

    /**
     * Fixed integer code per constant, from 1 for active to 4 for obsolete.
     */
    private final int state;

    private OperationState(
        final int state
    ) {
        this.state = state;
    }

}
