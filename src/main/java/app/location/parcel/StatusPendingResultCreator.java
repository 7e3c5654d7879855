package app.location.parcel;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds StatusPendingResult from a parcel. Fields may arrive in any order. Any field that is
 * absent keeps 0 or null.
 */
public final class StatusPendingResultCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int versionCode = 0;
        PendingIntent pendingIntent = null;
        Bundle bundle = null;
        byte[] payload = null;
        int statusCode = 0;
        int requestType = 0;
        // The returned value is the end position of this object, so the loop reads only this
        // object's fields.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int identifier = SafeParcelReader.getFieldId(readHeader);
            // If an id appears twice, the later value wins.
            if (identifier == 1) {
                requestType = SafeParcelReader.readInt(parcel, readHeader);
            } else if (identifier == 2) {
                pendingIntent = SafeParcelReader.createParcelable(parcel, readHeader, PendingIntent.CREATOR);
            } else if (identifier == 3) {
                statusCode = SafeParcelReader.readInt(parcel, readHeader);
            } else if (identifier == 4) {
                bundle = SafeParcelReader.createBundle(parcel, readHeader);
            } else if (identifier == 5) {
                payload = SafeParcelReader.createByteArray(parcel, readHeader);
            } else if (identifier == 1000) {
                versionCode = SafeParcelReader.readInt(parcel, readHeader);
            } else {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            }
        }
        // Runs after the loop so that a position past the object's end is not accepted.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new StatusPendingResult(versionCode, requestType, pendingIntent, statusCode, bundle, payload);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new StatusPendingResult[size];
    }
}
