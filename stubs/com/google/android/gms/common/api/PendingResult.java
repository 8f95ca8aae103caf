// Stand-in for Google Play services (not served by any registry here): a result of an
// "immediate" call, known when the call returns and handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
