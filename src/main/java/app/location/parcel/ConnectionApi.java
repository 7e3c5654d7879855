package app.location.parcel;

import com.google.android.gms.common.api.Result;

public interface ConnectionApi {

    /**
     * Result delivered by connect, carrying the id of its request.
     */
    public interface LoadResult extends Result {
        String getRequestId();
    }

    com.google.android.gms.common.api.PendingResult<LoadResult> connect(com.google.android.gms.common.api.GoogleApiClient googleApiClient);
}
