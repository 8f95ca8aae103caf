// Stand-in for the sign-in base activity of the Play games helper library (not served by any
// registry here). Signing in connects the games client, which succeeds while a network is up,
// and calls back onSignInSucceeded or onSignInFailed.
package com.elvotor.helicopter;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    private GoogleApiClient apiClient;

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient(this);
        }
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        getApiClient().connect();
        if (isSignedIn()) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    public void signOut() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
