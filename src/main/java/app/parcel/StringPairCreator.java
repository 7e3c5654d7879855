/*
 * Builds a StringPairModel from a SafeParcelable parcel. Field 2 becomes the first string and
 * field 3 the second, other ids are skipped, and either string is null when its field is absent.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s_back = null;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
	        case 2:
		    s = SafeParcelReader.createString(parcel, y);
		    break;
	        case 3:
		    s_back = SafeParcelReader.createString(parcel, y);
		    break;
	        default:
		    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Throws a parse exception when reading ends anywhere other than the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.StringPairModel(s, s_back);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.StringPairModel[size];
    }
}
