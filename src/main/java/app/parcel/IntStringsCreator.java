/*
 * Reads an IntStringsModel from a SafeParcelable parcel, mapping field 2 to an int and fields 3, 4
 * and 5 to strings. The values are passed to the constructor in id order. Unknown ids are skipped,
 * and any field the parcel omits stays 0 or null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntStringsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        int n = 0;
        String s = null;
        String s_back = null;
        String s_front = null;
        // Loops until the data position reaches the end offset; if an id repeats, only its last
        // value is kept.
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
	        case 2:
                    n = SafeParcelReader.readInt(parcel, y);
		    break;
	        case 3:
		    s = SafeParcelReader.createString(parcel, y);
		    break;
	        case 4:
		    s_back = SafeParcelReader.createString(parcel, y);
		    break;
	        case 5:
		    s_front = SafeParcelReader.createString(parcel, y);
		    break;
	        default:
		    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.IntStringsModel(n, s, s_back, s_front);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.IntStringsModel[size];
    }
}
