package com.google.android.vending.licensing;

/**
 * Stand-in for Google's licensing library (Policy).
 */
public interface Policy {
    /** The licence server's answer that this user holds no licence. */
    int NOT_LICENSED = 0x0231;
}
