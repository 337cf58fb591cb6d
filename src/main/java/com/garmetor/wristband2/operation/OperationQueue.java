package com.garmetor.wristband2.operation;

import io.reactivex.Observable;

/**
 * Runs operations one at a time while the wristband is connected.
 */
public interface OperationQueue {

    /**
     * The operation runs when its turn comes after subscription; disposing removes or ends it.
     */
    <T> Observable<T> enqueue(OperationSource<T> operation);

    void onConnected(String address);

    /**
     * Fails the running and the waiting operations.
     */
    void onDisconnected();

}
