/*
 * Unchecked exception with no message or extra state, so callers need not declare it.
 */
package com.sun.hadb.mgt;

public class OperationNotImplementedException extends RuntimeException {
}
