/*
 * Wraps each operation's work in a cold Observable, so doExecute runs once for every subscription
 * with the caller's callback. Any Throwable it throws is sent to the emitter as an error and then
 * logged.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.utils.WristbandLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public abstract class BaseOperation<T>  implements OperationSource<T> {

    protected WristbandClient device;

    public BaseOperation(WristbandClient device) {
        this.device = device;
    }

    @Override
    public final Observable<T> execute(final OperationCallback callback) {

        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                try {
                    doExecute(emitter, callback);
                } catch (Throwable e) {
                    // tryOnError drops the error quietly when the emitter is already disposed or
                    // terminated, instead of passing it to the global error handler.
                    emitter.tryOnError(e);
                    WristbandLog.e(e, "QueueOperation terminated with an unexpected exception");
                }
            }
        });

    }

    protected abstract void doExecute(ObservableEmitter<T> emitter, final OperationCallback callback);

}
