/*
 * Builds a StringPairAltModel from a SafeParcelable parcel, reading fields 2 and 3 as strings into
 * the first and second constructor arguments. Unknown ids are skipped, and a missing field stays
 * null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairAltCreator implements Parcelable.Creator {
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
        // Fails with a parse exception if the read position is not exactly at the end offset from
        // validateObjectHeader.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.StringPairAltModel(s, s_back);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.StringPairAltModel[size];
    }
}
