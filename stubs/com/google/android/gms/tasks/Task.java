// Stand-in for the Tasks library (com.google.android.gms.tasks): every task is already complete;
// its listeners are called on the main thread, as the real library does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A completed task: either successful with a result, or failed with an exception.
 * Made through {@link Tasks#forResult} and {@link Tasks#forException}.
 */
public final class Task<T> {

    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * The result of a successful task.
     *
     * @throws IllegalStateException if the task failed
     */
    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** The exception of a failed task, or null for a successful one. */
    public Exception getException() {
        return exception;
    }

    /** Posts the listener to the main thread, since the task is complete. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** Posts the listener to the main thread if the task failed; otherwise does nothing. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
