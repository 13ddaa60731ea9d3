package com.ValnoMex.PayCore.utils;

/**
 * Starts locked; unlock wakes every waiter, and the lock stays open until relock.
 */
public class Lock {
    private boolean locked = true;

    /**
     * Waits until the lock is open; an interrupt ends the wait with InterruptedException.
     */
    public synchronized void lock() throws InterruptedException {
        while (this.locked) {
            this.wait();
        }
    }
    
    /**
     * Waits until the lock is open, at most the timeout; a call made after unlock returns at once.
     */
    public synchronized void lock(int timeout) throws InterruptedException {
    	long longTimeout = timeout;
    	long end = System.currentTimeMillis() + longTimeout;
        
		try {
			while (this.locked && longTimeout > 0) {
				this.wait(longTimeout);
				longTimeout = end - System.currentTimeMillis();
			}
		} catch (final InterruptedException e) {}
    }

    public synchronized void unlock() {
        this.locked = false;
        this.notifyAll();
    }

    /**
     * Locks again, so that the next waits last until the next unlock.
     */
    public synchronized void relock() {
        this.locked = true;
    }
}
