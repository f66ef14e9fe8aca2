package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core 1.x tasks (OnFailureListener).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
