package app.location.parcel;

import g4.f_2;

public interface ConnectionApi {

    /**
     * Result delivered by connect, carrying the id of its request.
     */
    public interface LoadResult extends f_2 {
        String getRequestId();
    }

    g4.b_2<LoadResult> connect(com.google.android.gms.common.api.c_2 googleApiClient);
}
