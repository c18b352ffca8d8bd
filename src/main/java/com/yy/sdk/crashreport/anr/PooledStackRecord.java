/*
 * Keeps a free list of stack records, linked through next, so sampling can reuse records instead
 * of allocating new ones. obtain pops a record or makes a new one, and recycle clears a record and
 * pushes it back. Both lock on the class.
 */
package com.yy.sdk.crashreport.anr;

class PooledStackRecord {
    private static PooledStackRecord sPool;
    private static int sPoolSize;
    Long time = Long.valueOf(0);
    StackTraceElement[] stackTrace = null;
    PooledStackRecord next = null;
    
    static PooledStackRecord obtain() {
        synchronized (PooledStackRecord.class) {
            PooledStackRecord result = null;
            if (sPool != null) {
                result = sPool;
                sPool = sPool.next;
                // The record is unlinked before it is handed out, so the caller never sees pool
                // entries.
                result.next = null;
                --sPoolSize;
            }
            
            if(result != null) {
                return result;
            }
        }
        
        return new PooledStackRecord();
    }
    
    // Returns this record to the shared pool, which keeps at most 201 entries.
    void recycle() {
        this.time = 0L;
        this.stackTrace = null;
        synchronized(PooledStackRecord.class) {
            // When the pool is full, the cleared record is just dropped for garbage collection.
            if(sPoolSize < 201) {
                this.next = sPool;
                sPool = this;
                ++sPoolSize;
            }
        }
    }
}
