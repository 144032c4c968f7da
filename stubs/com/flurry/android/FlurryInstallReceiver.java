// Stand-in for the Flurry SDK's install-referrer receiver: the referrer goes to the Android log.
package com.flurry.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FlurryInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("FlurryAgent", "install referrer " + intent.getStringExtra("referrer"));
    }
}
