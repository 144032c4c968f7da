// Stand-in for the Yandex AppMetrica SDK's system-service helper, which can't be had here.
package com.yandex.metrica.impl.telephony;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class SystemServiceHelper {

    public interface ServiceCall<S, R> {
        R call(S service) throws Throwable;
    }

    private SystemServiceHelper() {
    }

    /** Looks the service up and applies the call to it; null when either fails. */
    @SuppressWarnings("unchecked")
    public static <S, R> R getSystemServiceSafely(ServiceCall<S, R> call, Context context, String serviceName,
            String whatIsGetting, String serviceClassName) {
        try {
            S service = (S) context.getSystemService(serviceName);
            if (service == null) {
                Log.w("SystemServiceHelper", serviceClassName + " is not available for " + whatIsGetting);
                return null;
            }
            return call.call(service);
        } catch (Throwable e) {
            Log.w("SystemServiceHelper", "Failed " + whatIsGetting, e);
            return null;
        }
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
