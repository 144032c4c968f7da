/*
 * Device helpers: dp-to-pixel conversion, tablet detection, and two identifier generators that
 * hash device build info, the current time and a Gaussian random value with SHA-1, prefixed
 * "guid:" or "ts:". fetchAdvertisingId resolves a device ID and caches it in GamePrefs under
 * "devID". A cached non-empty value goes straight to the callback on the calling thread. Otherwise
 * a background thread queries the advertising ID, falls back to fallbackDeviceId on any exception,
 * stores the result and calls back from that thread.
 */
package net.lannetec.farkle.dice;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import app.ad.util.GamePrefs;
import app.data.analytics.ServerClient;
import app.ad.util.GameUtils;

public class DeviceUtils
{
    public static int dpToPx(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by the display density and rounds: 16 dp at density 2.0 gives 32 px, and 3 dp
        // at density 1.5 gives 4.5, rounded to 5.
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }
    public static String deviceGuid()
    {
        String mfg = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        double rnd = random.nextGaussian();
        String info = mfg + brand + model;
        // time and random value are added numerically before the device info is appended
        String key = System.currentTimeMillis() + rnd + info;
        // The 40 hex digits of the SHA-1 digest follow the prefix, unless hashing fails, in which
        // case sha1 returns the raw key.
        String hex = "guid:" + Sha1Hex.sha1(key);
        return hex;
    }
    public static void fetchAdvertisingId(final DeviceIdCallback callback, final Context context) {

    	String devIdFromCache = GamePrefs.getString("devID");
		if (devIdFromCache.isEmpty()) {

			Thread thread = new Thread() {
				@Override
				public void run() {

					String devID = null;

					try {

						final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						// When the user has limited ad tracking, the ID is kept only in the form
						// returned by ServerClient.encodeText, marked with an enc_ prefix.
						if (!adInfo.isLimitAdTrackingEnabled())
							devID = adInfo.getId();
						else
							devID = "enc_" + ServerClient.encodeText(adInfo.getId());

					} catch (IOException ioe) {
						devID = fallbackDeviceId();
						GameUtils.logDebug("error io: " + ioe.getMessage());
						ioe.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						devID = fallbackDeviceId();
						GameUtils.logDebug("error gps not available: " + e.getMessage());
					} catch (IllegalStateException e) {
						devID = fallbackDeviceId();
						GameUtils.logDebug("error illegalstate: " + e.getMessage());
					} catch (GooglePlayServicesRepairableException e) {
						devID = fallbackDeviceId();
						GameUtils.logDebug("error gps some ... : " + e.getMessage());
					} catch (Exception e) {
						devID = fallbackDeviceId();
						GameUtils.logDebug("error some ... : " + e.getMessage());
					}

					// The ID is cached whichever branch produced it, so later calls skip the
					// thread.
					GamePrefs.putString("devID", devID);

					if(callback != null)
						callback.onIdReady(devID);
				}
			};

			// The callback then runs on this background thread, not the caller's, so callers
			// touching UI from it have to switch threads.
			thread.start();
		} else if(callback != null)
			callback.onIdReady(GamePrefs.getString("devID"));
	}
	/**
	 * Seeded from the clock and shared by deviceGuid and fallbackDeviceId.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	public static String fallbackDeviceId()
	{
		String mfg = android.os.Build.MANUFACTURER;
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		double rnd = random.nextGaussian();
		String info = mfg + brand + model;
		// Unlike deviceGuid, the leading empty string makes this plain concatenation: the info,
		// then the time digits, then the text of the random value.
		String key = "" + info + System.currentTimeMillis() + rnd;
		String hex = "ts:" + Sha1Hex.sha1(key);
		return hex;
	}

	public static boolean isTablet(Context context) {

		Configuration configuration = context.getResources().getConfiguration();

		// Only a smallest width of 728 dp or more counts, and this width does not change with
		// orientation; a 600 dp device returns false.
		if (configuration.smallestScreenWidthDp >= 728)
		{
			return true;
		}

		return false;
	}
	/**
	 * Receives the ID from fetchAdvertisingId, either synchronously from the cache or from the
	 * worker thread.
	 */
	public interface DeviceIdCallback
	{
		void onIdReady(String deviceId);
	}
	static class Sha1Hex
	{
		protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
		protected static String toHex(byte[] bytes)
		{
			char[] result = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++)
			{
				// Masking makes the byte unsigned: byte 0xAB gives val 171, whose high nibble 10
				// maps to 'A' and low nibble 11 maps to 'B'.
				int val = bytes[i] & 0xff;
				result[2 * i] = HEX_DIGITS[val >>> 4];
				result[2 * i + 1] = HEX_DIGITS[val & 0x0f];
			}
			return new String(result);
		}
		static String sha1(final String input)
		{
			// Starts as the input, so a missing algorithm or encoding leaves the unhashed input as
			// the result.
			String result = input;
			try
			{
				MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
				byte[] bytes = input.getBytes("UTF-8");
				mDigest.update(bytes, 0, bytes.length);
				byte[] sha1bytes = mDigest.digest();
				result = toHex(sha1bytes);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			return result;
		}
	}

}
