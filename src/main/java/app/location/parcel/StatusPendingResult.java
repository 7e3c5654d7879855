package app.location.parcel;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Field ids 1 to 5 and 1000 are written in writeToParcel and must match the ids read in
 * StatusPendingResultCreator.
 */
public class StatusPendingResult extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusPendingResult> CREATOR = new StatusPendingResultCreator();
    public final byte[] payload;
    public final int requestType;
    public final int statusCode;
    private final int versionCode;
    private final Bundle extras;
    public final PendingIntent pendingIntent;

    StatusPendingResult(int versionCode, int requestType, PendingIntent pendingIntent, int statusCode, Bundle extras, byte[] payload) {
        this.versionCode = versionCode;
        this.requestType = requestType;
        this.statusCode = statusCode;
        this.extras = extras;
        this.payload = payload;
        this.pendingIntent = pendingIntent;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // If an id changes on only one side, the reader skips that field as unknown and leaves its
        // default.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, requestType);
        SafeParcelWriter.writeParcelable(dest, 2, this.pendingIntent, flags, false);
        SafeParcelWriter.writeInt(dest, 3, statusCode);
        SafeParcelWriter.writeBundle(dest, 4, extras, false);
        SafeParcelWriter.writeByteArray(dest, 5, payload, false);
        SafeParcelWriter.writeInt(dest, 1000, versionCode);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
