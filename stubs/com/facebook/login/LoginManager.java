// Stand-in for the Facebook SDK's login: it signs in the current profile, so with none (nobody
// signed in on this device unless a test's own call sets one) the login is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) return;
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) callback.onCancel();
        else callback.onSuccess(new LoginResult(new AccessToken(profile.getId())));
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
