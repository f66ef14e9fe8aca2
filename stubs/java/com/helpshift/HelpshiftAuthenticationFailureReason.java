package com.helpshift;

/**
 * Stand-in for the Helpshift SDK X (HelpshiftAuthenticationFailureReason).
 */
public enum HelpshiftAuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED
}
