/*
 * Deserializes a FourteenStringModel from a SafeParcelable parcel by walking its field headers
 * until it reaches the end offset returned by validateObjectHeader. Field ids 2 through 15 each
 * map to one string and are passed to the constructor in id order, so id 2 becomes the first
 * argument and id 15 the fourteenth. Ids outside that range are skipped, and any field the parcel
 * omits stays null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FourteenStringCreator implements Parcelable.Creator {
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
        String field9 = null;
        String field10 = null;
	String field11 = null;
        String field12 = null;
        String field13 = null;
        String field14 = null;
	String field15 = null;
        // Fields may arrive in any order. For example, a parcel holding only ids 9 and 4 fills
        // field9 and field4 and leaves the other twelve null. If an id repeats, the later value
        // overwrites the earlier one.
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
                case 9:
                    field9 = SafeParcelReader.createString(parcel, y);
		    break;
                case 10:
                    field10 = SafeParcelReader.createString(parcel, y);
		    break;
		case 11:
                    field11 = SafeParcelReader.createString(parcel, y);
		    break;
                case 12:
                    field12 = SafeParcelReader.createString(parcel, y);
		    break;
                case 13:
                    field13 = SafeParcelReader.createString(parcel, y);
		    break;
                case 14:
                    field14 = SafeParcelReader.createString(parcel, y);
		    break;
                case 15:
                    field15 = SafeParcelReader.createString(parcel, y);
		    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }
        // Throws a parse exception unless the loop stopped exactly at the end offset, which
        // catches a field whose declared size ran past the object.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new ParcelModels.FourteenStringModel(field2, field3, field4, field5, field6, field7, field8,
                                       field9, field10, field11, field12, field13, field14,
                                       field15);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.FourteenStringModel[size];
    }
}
