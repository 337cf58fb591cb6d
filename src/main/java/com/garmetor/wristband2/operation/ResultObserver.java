package com.garmetor.wristband2.operation;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observes the device stream of an operation and hands its results to the operation's emitter.
 * Disposing the emitter disposes the device stream; ending either finishes the operation.
 */
public abstract class ResultObserver<T, R> implements Observer<T> {

    protected ObservableEmitter<R> emitter;
    private final OperationCallback callback;

    public ResultObserver(ObservableEmitter<R> emitter, OperationCallback callback) {
        this.emitter = emitter.serialize();
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        emitter.setDisposable(d);
    }

    @Override
    public void onError(Throwable e) {
        callback.finish();
        emitter.tryOnError(e);
    }

    @Override
    public void onComplete() {
        callback.finish();
        emitter.onComplete();
    }

    /**
     * An error raised outside the device stream, such as a failed write.
     */
    public void deliverError(Exception e) {
        onError(e);
    }

}
