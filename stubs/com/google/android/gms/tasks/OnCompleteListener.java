// Stand-in for the Tasks library (com.google.android.gms.tasks): listener for a completed task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
