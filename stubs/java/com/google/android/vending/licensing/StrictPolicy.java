package com.google.android.vending.licensing;

/**
 * Stand-in for Google's licensing library (StrictPolicy).
 */
public class StrictPolicy implements Policy {
}
