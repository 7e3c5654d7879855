/*
 * Rebuilds a SevenStringModel from a SafeParcelable parcel. Field ids 2 through 8 each hold a
 * string and are passed to the constructor in id order, so id 2 is the first argument and id 8 the
 * seventh. Ids outside that range are skipped rather than rejected.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SevenStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        String field8 = null;
        // Fields may come in any order and any of them may be missing. For example, a parcel with
        // only ids 3 and 7 yields a model whose other five strings are null, and a repeated id
        // keeps its last value.
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
		case 2:
                    field2 = SafeParcelReader.createString(parcel, y);
		    break;
		case 3:
		    field3 = SafeParcelReader.createString(parcel, y);
		    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, y);
		    break;
	        case 5:
                    field5 = SafeParcelReader.createString(parcel, y);
		    break;
	        case 6:
                    field6 = SafeParcelReader.createString(parcel, y);
		    break;
	        case 7:
                    field7 = SafeParcelReader.createString(parcel, y);
		    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, y);
		    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Throws a parse exception unless reading stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.SevenStringModel(field2, field3, field4, field5, field6, field7, field8);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.SevenStringModel[size];
    }
}
