package com.sun.hadb.jdbc;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Helper class for keeping track of prepared statements.
 */
class StatementPool {
    /**
     * One cached statement, keyed by its SQL text together with the schema.
     */
    static class Entry {
        public StatementImpl pstmt;
        public String sql;
        public long schema;
    }

    private LinkedList pool;
    private int maxSize;

    public StatementPool(int size)
        throws
            SQLException {
        setPoolSize(size);
        pool = new LinkedList();
    }

    /**
     * Remove the entry from the pool and return it. Return null if not found.
     */
    synchronized StatementImpl getPooledStatement(String sql, long schema) {
        // Newest entries sit at the head, so the newest match is found first. Removing it means a
        // pooled statement is handed to only one caller at a time.
        ListIterator li = pool.listIterator(0);
        while (li.hasNext()) {
            Entry e = (Entry) li.next();
            if (e.sql.equals(sql) && e.schema == schema) {
                li.remove();
                return e.pstmt;
            }
        }
        return null;
    }

    /**
     * Add an entry to the pool.
     *
     * If the pool is full, remove entries from the end of the list.
     */
    synchronized void addToPool(StatementImpl pstmt, String sql, long schema)
        throws
            SQLException {
        // Evicts and closes the oldest entries from the tail until there is room. This is also
        // where a pool shrunk by setPoolSize gets trimmed. With maxSize 0 the pool empties and the
        // new statement is closed instead of cached.
        while (!pool.isEmpty() && pool.size() >= maxSize) {
            StatementImpl stmt = ((Entry) pool.removeLast()).pstmt;
            stmt.doClose( false, null, 0);
        }
        if( maxSize > 0 ) {
            Entry e = new Entry();
            e.pstmt = pstmt;
            e.sql = sql;
            e.schema = schema;
            pool.addFirst(e);
        } else {
            pstmt.doClose( false, null, 0);
        }
    }

    /**
     * Clear the pool.
     */
    synchronized void clearPool(boolean close) {
        if( close ) {
            ListIterator li = pool.listIterator(0);
            while (li.hasNext()) {
                Entry e = (Entry) li.next();
                try {
                    // Close errors are ignored so that every entry is still dropped.
                    e.pstmt.doClose( false, null, 0);
                } catch( SQLException ex ) {
                    // ignore
                }
            }
        }
        pool.clear();
    }

    /*
     * Set prepared statement pool size.
     */
    synchronized void setPoolSize(int size)
        throws
            SQLException {
        // Only rejects negative sizes; existing entries are not trimmed until the next addToPool.
        if (size < 0)
            throw new DbException(
                DbException.INTERNAL,
                "setPoolSize(size<0)");
        maxSize = size;
    }

    /*
     * Get prepared statement pool size.
     */
    public synchronized int getPoolSize() {
        return maxSize;
    }
}
