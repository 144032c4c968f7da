/*
 * Sends analytics events to Flurry and Firebase Analytics, whichever of the two have been set up
 * through initFlurry and initFirebase. The init methods record readiness in static fields (a flag
 * for Flurry, a non-null instance for Firebase), and sendEvent checks these on every call. Events
 * sent before either init reach no service and are only written to the debug log. initFirebase
 * also fetches Remote Config and reports every value, plus the fetch duration, as one
 * config_firebase event. endTimedEvent closes timed events on Flurry only.
 */
package net.lannetec.farkle.dice;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;

public class Analytics
{

	/**
	 * Set only after the Flurry builder runs; sendEvent and endTimedEvent skip Flurry while it is
	 * false.
	 */
	private static boolean flurryInitialized;

	private static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Taken just before the Remote Config fetch, so the completion listener can measure how long
	 * the fetch took.
	 */
	private static long startTime;

	/**
	 * Shared pattern for the DATE_TIME property added to every event, fixed to the US locale
	 * whatever the device settings are.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public static void initFirebase(Context context)
	{
		// Initialize Firebase
		FirebaseApp.initializeApp(context);

		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		// 5 * 60 * 1000 = 300000 ms, a five-minute session timeout.
		firebaseAnalytics.setSessionTimeoutDuration(5 * 60 * 1000);

		startTime = System.currentTimeMillis();

		GameUtils.logDebugTagged("events", "firebase init");

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

		// Fetch the remote config and report all of its values as one event
		FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(task -> {
			if(task.isSuccessful())
			{
					GameUtils.logDebugTagged("firebase", "status = success");

					FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
					remoteConfig.activate();

					// Milliseconds from initFirebase to fetch completion.
					long timeToGetConfig = System.currentTimeMillis() - startTime;

					GameUtils.logDebugTagged("firebase", "time to get config: " + timeToGetConfig);

					HashMap<String, String> values = new HashMap<>();

					// Integer division reports whole seconds, so 2750 ms becomes "2". A Remote
					// Config key with this same name would overwrite it in the loop below, because
					// those keys are put afterwards.
					values.put("time_firebase", timeToGetConfig / 1000 + "");

					Set<String> keys = remoteConfig.getKeysByPrefix(null);

					for (String key : keys) {
						String value = remoteConfig.getString(key);
						GameUtils.logDebugTagged("firebase", key + " = " + value);
						values.put(key, value);
					}

					// Every value is sent as a string parameter of one single event.
					Bundle bundle = new Bundle();
					Set<Map.Entry<String, String>> entrySet = values.entrySet();

					for (Map.Entry<String, String> entry : entrySet)
					{
						bundle.putString(entry.getKey(), entry.getValue());
					}

					firebaseAnalytics.logEvent("config_firebase", bundle);
			}
			else
				GameUtils.logDebugTagged("firebase", "status = unsuccess");
		});
	}

	public static void initFlurry(Context context, String apiKey)
	{
		new FlurryAgent.Builder()
			.withListener(new FlurryAgentListener()
			{
				@Override
				public void onSessionStarted()
				{
					GameUtils.logDebugTagged("events", "flurry init");
				}
			})
			.withLogEnabled(FarkleGame.loggingEnabled)
			.build(context, apiKey);

		// Set right after build returns, not in onSessionStarted, so events are routed to Flurry
		// even before its session has started.
		flurryInitialized = true;
	}

	/**
	 * Shortcut for an untimed event whose only property is DATE_TIME.
	 */
	public static void logEvent(String eventName) {
		sendEvent(eventName, null, false);
	}

	public static void sendEvent(String eventName, HashMap<String, String> eventProperties, boolean timed)
	{
		Calendar calendar = new GregorianCalendar();
		TimeZone timeZone = TimeZone.getDefault();
		calendar.setTimeZone(timeZone);
		String formattedDate = dateFormat.format(calendar.getTime());

		if (eventProperties == null)
		{
			eventProperties = new HashMap<String, String>();
		}

		// The caller's map is changed in place: after the call it also holds DATE_TIME, and any
		// DATE_TIME entry it already had is replaced.
		eventProperties.put("DATE_TIME", formattedDate);

		String services = "";

		if(flurryInitialized)
		{
			services += "flurry ";
			FlurryAgent.logEvent(eventName, eventProperties, timed);
		}

		// Firebase receives the same properties, including DATE_TIME, copied into a Bundle.
		if(firebaseAnalytics != null)
		{
			services += "firebase ";

			Bundle bundle = new Bundle();
			Set<Map.Entry<String, String>> entrySet = eventProperties.entrySet();

			for (Map.Entry<String, String> entry : entrySet)
			{
				bundle.putString(entry.getKey(), entry.getValue());
			}

			firebaseAnalytics.logEvent(eventName, bundle);
		}

		GameUtils.logDebugTagged("events", "send event: " + eventName + " with params:\n" + eventProperties.toString() + "\n" + "to service: " + services);
	}

	/**
	 * Only Flurry is told that a timed event ended; without Flurry initialized the call does
	 * nothing.
	 */
	public static void endTimedEvent(String eventName, HashMap<String, String> params)
	{
		if(!flurryInitialized)
			return;

		if (params == null)
			FlurryAgent.endTimedEvent(eventName);
		else
			FlurryAgent.endTimedEvent(eventName, params);
	}
}
