/*
 * Runs wristband operations strictly one at a time. Subscribing to enqueue() wraps the operation
 * in an Entry and adds it to waiting, and next() moves the head to running when connected and the
 * slot is free. An Entry subscribes to its operation on the queue's single thread and relays
 * results to the subscriber. Its finish(), called by the operation or by the Entry itself, frees
 * running and calls next(). The fields waiting, running and connected are guarded by the queue's
 * monitor. Starting and failing entries happen outside the lock.
 */
package com.garmetor.wristband2.operation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

/**
 * First in, first out; each operation starts on the queue's own thread once the one before it has
 * finished. Operations enqueued while disconnected fail at once.
 */
public class DefaultOperationQueue implements OperationQueue {

    /**
     * One daemon thread: subscriptions happen there in order, and the thread does not keep the
     * process alive.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wristband-queue");
            thread.setDaemon(true);
            return thread;
        }
    }));
    private final Deque<Entry<?>> waiting = new ArrayDeque<>();
    private Entry<?> running;
    /**
     * False until onConnected, so anything enqueued earlier fails at once.
     */
    private boolean connected;

    @Override
    public <T> Observable<T> enqueue(final OperationSource<T> operation) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                final Entry<T> entry = new Entry<>(operation, emitter);
                // The cancellable is set before the entry is queued, so disposing at any moment
                // reaches Entry.cancel().
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        entry.cancel();
                    }
                });
                synchronized (DefaultOperationQueue.this) {
                    if (!connected) {
                        emitter.tryOnError(new IllegalStateException("wristband not connected"));
                        return;
                    }
                    waiting.add(entry);
                }
                // Called outside the lock because starting an entry can call back into the queue.
                next();
            }
        });
    }

    @Override
    public void onConnected(String address) {
        synchronized (this) {
            connected = true;
        }
        next();
    }

    @Override
    public void onDisconnected() {
        List<Entry<?>> failed;
        synchronized (this) {
            connected = false;
            // Entries are copied under the lock and failed outside it, so subscriber callbacks
            // never run while the monitor is held.
            failed = new ArrayList<Entry<?>>(waiting);
            waiting.clear();
            if (running != null) {
                // The running entry is failed first, ahead of those still waiting.
                failed.add(0, running);
            }
        }
        for (Entry<?> entry : failed) {
            entry.fail(new IllegalStateException("wristband disconnected"));
        }
    }

    private void next() {
        Entry<?> entry;
        synchronized (this) {
            // Returns while another operation runs, while disconnected, or when nothing waits.
            if (running != null || !connected || waiting.isEmpty()) {
                return;
            }
            entry = running = waiting.poll();
        }
        // The operation gets this Entry as its OperationCallback and may call finish() on it
        // itself.
        entry.start();
    }

    private class Entry<T> extends OperationCallback implements Observer<T> {

        private final OperationSource<T> operation;
        private final ObservableEmitter<T> emitter;
        private volatile Disposable disposable;

        Entry(OperationSource<T> operation, ObservableEmitter<T> emitter) {
            this.operation = operation;
            this.emitter = emitter;
        }

        void start() {
            operation.execute(this).subscribeOn(scheduler).subscribe(this);
        }

        /** Downstream disposed: the operation's own clean-up runs before the queue moves on. */
        void cancel() {
            synchronized (DefaultOperationQueue.this) {
                // For an entry still waiting, the removal is all that matters. Its finish() then
                // does nothing to the queue, because onFinished sees that it is not running.
                waiting.remove(this);
            }
            dispose();
            finish();
        }

        /** Link lost: finished first, so clean-up writes of the operation are dropped quietly. */
        void fail(Throwable e) {
            finish();
            dispose();
            emitter.tryOnError(e);
        }

        private void dispose() {
            Disposable d = disposable;
            if (d != null) {
                d.dispose();
            }
        }

        @Override
        protected void onFinished() {
            synchronized (DefaultOperationQueue.this) {
                // Only the running entry frees the slot; a finished entry that was still waiting
                // leaves another operation's turn alone.
                if (running != this) {
                    return;
                }
                running = null;
            }
            next();
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
            // If the subscriber disposed before the operation subscribed, the operation is
            // disposed at once.
            if (emitter.isDisposed()) {
                d.dispose();
            }
        }

        @Override
        public void onNext(T t) {
            emitter.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            // Finishing first frees the slot before the error is passed on, so the next operation
            // starts even if the subscriber throws.
            finish();
            emitter.tryOnError(e);
        }

        @Override
        public void onComplete() {
            finish();
            emitter.onComplete();
        }

    }

}
