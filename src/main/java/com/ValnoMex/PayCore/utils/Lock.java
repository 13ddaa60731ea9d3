package com.ValnoMex.PayCore.utils;

/**
 * Starts locked; unlock wakes one waiter.
 */
public class Lock {
    private boolean locked = true;

    /**
     * The lock is taken again after each wakeup, so this loop never ends; the timed overload is
     * the one that returns.
     */
    public synchronized void lock() throws InterruptedException {
        while (this.locked) {
            try {
                this.wait();
                this.locked = true;
            } catch (final InterruptedException e) {
            }
        }
    }
    
    /**
     * Waits once up to the timeout with no check of the flag, so a call made after unlock still
     * waits the full timeout.
     */
    public synchronized void lock(int timeout) throws InterruptedException {
    	long longTimeout = timeout;
        
		try {
			this.wait(longTimeout);
			this.locked = true;
		} catch (final InterruptedException e) {}
    }

    public synchronized void unlock() {
        this.locked = false;
        this.notify();
    }
}
