/*
 * Rebuilds a DoublePairModel from a SafeParcelable-format parcel. Field 2 and field 3 are read as
 * doubles into the first and second constructor arguments, and unknown ids are skipped. A field
 * absent from the parcel stays 0.0.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DoublePairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        double d = 0.0d;
        double d_back = 0.0d;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
	        case 2:
		    d = SafeParcelReader.readDouble(parcel, y);
		    break;
	        case 3:
		    d_back = SafeParcelReader.readDouble(parcel, y);
		    break;
	        default:
		    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Fails with a parse exception when the read position does not land exactly on the
        // object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.DoublePairModel(d, d_back);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.DoublePairModel[size];
    }
}
