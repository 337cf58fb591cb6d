/*
 * Contract for an operation that produces its results as an Observable when it is run with a
 * callback.
 */
package com.garmetor.wristband2.operation;

import io.reactivex.Observable;

public interface OperationSource<T> {

    Observable<T> execute(OperationCallback operationCallback);

}
