/*
 * Builds a StringPairIntModel from a SafeParcelable parcel, with fields 2 and 3 as strings and
 * field 4 as an int, passed to the constructor in that order. Unknown ids are skipped and an
 * absent field stays null or 0. For example, a parcel with only field 4 set to 7 yields (null,
 * null, 7).
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s_back = null;
        int n = 0;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
	        case 2:
		    s = SafeParcelReader.createString(parcel, y);
		    break;
	        case 3:
		    s_back = SafeParcelReader.createString(parcel, y);
		    break;
	        case 4:
		    n = SafeParcelReader.readInt(parcel, y);
		    break;
	        default:
		    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Throws a parse exception unless the position ends exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.StringPairIntModel(s, s_back, n);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.StringPairIntModel[size];
    }
}
