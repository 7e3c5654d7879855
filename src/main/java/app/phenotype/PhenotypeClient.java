package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class PhenotypeClient extends h4.i_2 {
    public PhenotypeClient(Context context, Looper looper, h4.d_2 clientSettings,
            com.google.android.gms.common.api.c_2.b_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.c_3 onConnectionFailedListener) {
        super(context, looper, 51, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    @Override
    protected final String m() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    protected final IInterface n(IBinder service) {
        // A null binder gives a null interface rather than a proxy.
        if (service == null) {
            return null;
        }
        // In the same process the local implementation is used directly. Otherwise calls go
        // through a proxy over the binder.
        IInterface iface = service.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        return iface instanceof IPhenotypeService ? (IPhenotypeService) iface : new PhenotypeServiceProxy(service);
    }

    @Override
    public final int r() {
        return 11925000;
    }

    @Override
    protected final String x() {
        return "com.google.android.gms.phenotype.service.START";
    }
}
