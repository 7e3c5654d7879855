package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.A(parcel);
        // A missing key 2 leaves n at 0, and a missing key 3 leaves s null.
        int n = 0;
        String s = null;
        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.s(parcel);
            // Other keys go to default, and repeats keep the last value.
            switch (SafeParcelReader.l(y)) {
	        case 2:
                    n = SafeParcelReader.u(parcel, y);
		    break;
	        case 3:
		    s = SafeParcelReader.f(parcel, y);
		    break;
	        default:
		    SafeParcelReader.z(parcel, y);
            }
        }
        SafeParcelReader.k(parcel, x);
        return new ParcelModels.IntStringModel(n, s);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.IntStringModel[size];
    }
}
