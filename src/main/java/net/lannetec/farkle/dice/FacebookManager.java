/*
 * Wraps Facebook login and link sharing for the game. init must run first, with an Activity
 * context. It creates the share dialog and one CallbackManager that both the share and login
 * callbacks are registered on. The host activity must pass its results through onActivityResult
 * for either callback to fire. Login outcomes go to the current screen's handleCallback as a map
 * of name, fb_id and email, or as null on failure. Share outcomes go to the BooleanCallback held
 * from the latest share call.
 */
package net.lannetec.farkle.dice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.FarkleGame;
import app.platform.PlatformService.BooleanCallback;
import app.screen.BaseScreen;
import app.ad.util.GameUtils;

public class FacebookManager
{
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Holds one pending share result at a time. A new share call replaces it, and each share
	 * outcome clears it after reporting once.
	 */
	private BooleanCallback shareCallback;

	public FacebookManager()
	{
	}

	public void init(Context context, final FarkleGame game)
	{
		// The cast requires an Activity; any other Context throws ClassCastException here.
		shareDialog = new ShareDialog((Activity)context);

		callbackManager = CallbackManager.Factory.create();

		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onError(FacebookException error)
			{
				if (shareCallback != null)
					shareCallback.onResult(false);
				shareCallback = null;
			}

			@Override
			public void onSuccess(Sharer.Result result)
			{
				if (shareCallback != null)
				{
					// Counts as shared only when result.getPostId() is present and non-empty.
					if (result == null || result.getPostId() == null || result.getPostId().isEmpty())
						shareCallback.onResult(false);
					else
						shareCallback.onResult(true);
				}
				shareCallback = null;
			}

			@Override
			public void onCancel()
			{
				if (shareCallback != null)
					shareCallback.onResult(false);
				shareCallback = null;
			}
		});

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				GameUtils.logDebug("success org.robovm.bindings.facebook.login");

				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// A failed profile request reports null to the screen, if one is showing.
						if (object == null || response == null || response.getError() != null) {
							if(game.getScreen() != null)
								((BaseScreen)game.getScreen()).handleCallback(null);
							return;
						}

						GameUtils.logDebug(response.toString());

						// Each field is read on its own, so a missing one stays an empty string
						// without losing the others.
						String name = "";

						try {
							name = object.getString("name");
						} catch (JSONException ignored) {
						}

						String fbId = "";

						try {
							fbId = object.getString("id");
						} catch (JSONException ignored) {
						}

						String email = "";

						try {
							email = object.getString("email");
						} catch (JSONException ignored) {
						}

						HashMap<String, String> data = new HashMap<>();

						data.put("name", name);
						data.put("fb_id", fbId);
						data.put("email", email);

						if(game.getScreen() != null)
							((BaseScreen)game.getScreen()).handleCallback(data);
					}
				});

				Bundle parameters = new Bundle();
				// Asks the Graph API for only these three fields, the ones read in onCompleted
				// above.
				parameters.putString("fields", "id, name, email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onError(FacebookException error) {
				GameUtils.logDebug("failed org.robovm.bindings.facebook.login");

				// On error the cached profile, if there is one, still supplies name and id; email
				// is sent empty because it is not read from the profile.
				if(Profile.getCurrentProfile() != null) {
					String name = Profile.getCurrentProfile().getName();
					String fbId = Profile.getCurrentProfile().getId();

					HashMap<String, String> data = new HashMap<>();

					data.put("name", name);
					data.put("fb_id", fbId);
					data.put("email", "");

					((BaseScreen)game.getScreen()).handleCallback(data);
				}
				else
					((BaseScreen)game.getScreen()).handleCallback(null);
			}

			// Cancelling login sends nothing to the screen.
			@Override
			public void onCancel() {

			}
		});
	}

	public void loginWithFacebook(Activity activity)
	{
		// Requests the email permission together with public_profile so that the me request can
		// return the email.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}

	public void logOut()
	{
		LoginManager.getInstance().logOut();
	}

	/**
	 * Forwards activity results to the shared CallbackManager, which dispatches them to the login
	 * or share callback registered in init.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy()
	{
	}

	public void share(String caption, String description, String link, String picture, BooleanCallback callback)
	{
		// Stored before the canShow check so the dialog callbacks registered in init can report to
		// it later.
		shareCallback = callback;

		// If this check fails, nothing is shown and the callback gets false.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			// Example: the description "Nice game" becomes "Nice game\n#farklediceonline" and is
			// URL-encoded into the text query parameter as Nice%20game%0A%23farklediceonline.
			description += "\n#farklediceonline";

			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(link + "?text=" + Uri.encode(description))).build();

			shareDialog.show(content);
		}
		else if (callback != null)
			callback.onResult(false);
	}
}
