/*
 * Passes every received broadcast to Flurry's install receiver first. When the intent carries a
 * referrer extra, it then saves that value under source_info in the refferer preferences and logs
 * it.
 */
package net.lannetec.farkle.dice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryInstallReceiver;

import app.ad.FarkleGame;

public class BroadcastReceiverEx extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		FlurryInstallReceiver flurryInstallReceiver = new FlurryInstallReceiver();
		flurryInstallReceiver.onReceive(context, intent);

		if (intent.hasExtra("referrer"))
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("refferer",0);
			sharedPreferences.edit().putString("source_info", intent.getStringExtra("referrer")).apply();
			Log.d(FarkleGame.logTag, intent.getStringExtra("referrer"));
		}
	}
}
