package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core 1.x tasks (com.google.android.play.core.tasks.Task): a task that is
 * complete when made, with a result or an exception. Listeners run at once.
 */
public class Task<T> {
    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (mException == null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
