package com.google.android.play.core.integrity;

/**
 * Stand-in for Play Integrity (IntegrityTokenRequest and its Builder).
 */
public class IntegrityTokenRequest {
    private final String mNonce;
    private final Long mCloudProjectNumber;

    private IntegrityTokenRequest(String nonce, Long cloudProjectNumber) {
        mNonce = nonce;
        mCloudProjectNumber = cloudProjectNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String mNonce;
        private Long mCloudProjectNumber;

        public Builder setNonce(String nonce) {
            mNonce = nonce;
            return this;
        }

        public Builder setCloudProjectNumber(long cloudProjectNumber) {
            mCloudProjectNumber = cloudProjectNumber;
            return this;
        }

        /**
         * Builds even without a nonce, while Play Integrity's builder requires one.
         */
        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(mNonce, mCloudProjectNumber);
        }
    }
}
