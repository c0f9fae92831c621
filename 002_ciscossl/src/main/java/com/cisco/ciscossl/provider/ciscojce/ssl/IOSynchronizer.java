package com.cisco.ciscossl.provider.ciscojce.ssl;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets the readers of a connection wait until its writer or background reader has made
 * progress.
 */
public class IOSynchronizer {
    /** Reentrant, because a holder of the lock may call methods that take it again. */
    final ReentrantLock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();

    /** Wakes every thread waiting on the condition. */
    public void signalAllWaiting() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
