/*
 * Requests a Play Integrity token for a nonce and reports the outcome through Callback.
 * requestToken first checks that Google Play services are available and, if not, reports that
 * status code without contacting the API. Otherwise it Base64-encodes the nonce, adds the optional
 * cloud project number, and starts an asynchronous Task. Its listeners are registered with the
 * activity, so they are scoped to that activity's lifecycle.
 */
package com.sellerex.titan.googleplay.integrityapi;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class GooglePlayIntegrityApi {
    private static final String TAG = "GooglePlayIntegrityApi";

    /**
     * Error code for both failure branches of the Task, separate from the ConnectionResult codes
     * passed on by the availability check.
     */
    public static final int GOOGLE_PLAY_INTEGRITY_API_REQUEST_UNSUCCESSFUL = 999;

    private Long mCloudProjectNumber;

    /**
     *
     * @param pCloudProjectNumber Optional cloud project number, may be null
     */
    public GooglePlayIntegrityApi(Long pCloudProjectNumber) {
        mCloudProjectNumber = pCloudProjectNumber;
    }

    public void requestToken(Activity activity, byte[] nonce, Callback callback) {
        Log.v(TAG, "Requesting Google Play Integrity API token");

        // Check that Google Play is available
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            callback.error(status, "gms core not available");
            return;
        }

        // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP omits line breaks, so the
        // result is a single URL-safe line.
        String encodedNonce = Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP);

        IntegrityTokenRequest.Builder builder = IntegrityTokenRequest.builder().setNonce(encodedNonce);

        // If null, no project number is set on the request.
        if (mCloudProjectNumber != null) {
            builder.setCloudProjectNumber(mCloudProjectNumber);
        }

        IntegrityManager integrityManager = IntegrityManagerFactory.create(activity.getApplicationContext());
        Task<IntegrityTokenResponse> integrityTokenTask = integrityManager.requestIntegrityToken(builder.build());
        integrityTokenTask
            .addOnSuccessListener(activity, response -> callback.success(response.token()))
            .addOnFailureListener(activity, e -> {
                // An ApiException contributes its numeric status code to the message; any other
                // exception contributes its message text.
                if (e instanceof ApiException) {
                    callback.error(GOOGLE_PLAY_INTEGRITY_API_REQUEST_UNSUCCESSFUL, "Google Play API failed with exception: " + ((ApiException) e).getStatusCode());
                } else {
                    Log.d(TAG, "Error: " + e.getMessage());
                    callback.error(GOOGLE_PLAY_INTEGRITY_API_REQUEST_UNSUCCESSFUL, "Google Play API call failed: " + e.getMessage());
                }
            });
    }

    /**
     * Receives either the token string or an error code with a message.
     */
    public interface Callback {
        void success(String token);
        void error(int errorCode, String errorMessage);
    }
}
