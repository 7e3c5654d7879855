package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.A(parcel);
        // Strings absent from the parcel stay null, so the model can receive null for either one.
        String s = null;
        String s_back = null;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.s(parcel);
            // Keys other than 2 and 3 go to default, and a repeated key keeps its last value.
            switch (SafeParcelReader.l(y)) {
	        case 2:
		    s = SafeParcelReader.f(parcel, y);
		    break;
	        case 3:
		    s_back = SafeParcelReader.f(parcel, y);
		    break;
	        default:
		    SafeParcelReader.z(parcel, y);
            }
        }
        SafeParcelReader.k(parcel, x);
        return new ParcelModels.StringPairModel(s, s_back);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.StringPairModel[size];
    }
}
