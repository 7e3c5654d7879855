package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public final class AuthServiceClient extends h4.i_2 {

    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, h4.d_2 settings, z3.b_2 options,
            com.google.android.gms.common.api.c_2.b_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.c_3 connectionFailedListener) {
        super(context, looper, 16, settings, connectionCallbacks, connectionFailedListener);
        if (options == null) {
            extras = new Bundle();
            return;
        }
        throw new NoSuchMethodError();
    }

    @Override
    protected final Bundle F() {
        // Returns the same Bundle each time, created empty in the constructor.
        return extras;
    }

    @Override
    protected final IInterface n(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // Same descriptor as m(), so change both together. In-process this returns the stub itself
        // and skips parceling.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthService) {
            return (AuthService) queryLocalInterface;
        }
        return new AuthServiceProxy(iBinder);
    }

    @Override
    public final boolean v() {
        h4.d_2 settings = o0();
        // Both values must be non-empty; TextUtils.isEmpty also treats null as empty.
        return !TextUtils.isEmpty(settings.b()) && !settings.e(z3.a_2.c).isEmpty();
    }

    @Override
    protected final String m() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final int r() {
        return 12451000;
    }

    @Override
    protected final String x() {
        return "com.google.android.gms.auth.service.START";
    }
}
