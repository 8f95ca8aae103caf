// Stand-in for Google Play services (not served by any registry here): the connection to the
// games service. It connects only while the device has a network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import com.elvotor.helicopter.util.NetworkUtil;

public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        connected = isOnline();
        Log.i("PlayGames", connected ? "signed in" : "sign-in failed: no network");
    }

    public void disconnect() {
        connected = false;
        Log.i("PlayGames", "signed out");
    }

    public boolean isConnected() {
        return connected;
    }

    /** True when the service can be reached: a network is up. */
    public boolean isOnline() {
        return new NetworkUtil(context).isNetworkAvailable();
    }
}
