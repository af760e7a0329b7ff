// Stand-in for the Tasks library (com.google.android.gms.tasks): makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    /** A successful task with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A failed task with the given exception. */
    public static <T> Task<T> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception");
        }
        return new Task<>(null, e);
    }
}
