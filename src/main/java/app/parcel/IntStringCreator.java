/*
 * Reads an IntStringModel from a SafeParcelable parcel, with field 2 as an int and field 3 as a
 * string, and skips any other id. Omitted fields fall back to 0 and null before the constructor
 * receives them in that order.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        int n = 0;
        String s = null;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
	        case 2:
                    n = SafeParcelReader.readInt(parcel, y);
		    break;
	        case 3:
		    s = SafeParcelReader.createString(parcel, y);
		    break;
	        default:
		    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Throws a parse exception if the read position does not stop exactly at the object's end
        // offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.IntStringModel(n, s);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.IntStringModel[size];
    }
}
