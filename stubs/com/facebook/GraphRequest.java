// Stand-in for the Facebook SDK's Graph request, "me" only: it answers with the asked fields of the
// current profile (id, name), or with an error when that profile is not the token's user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || !profile.getId().equals(accessToken.getUserId())) {
            callback.onCompleted(null, new GraphResponse(new FacebookException("not signed in")));
            return;
        }
        String fields = parameters.getString("fields", "id, name");
        JSONObject me = new JSONObject();
        try {
            if (fields.contains("id")) me.put("id", profile.getId());
            if (fields.contains("name")) me.put("name", profile.getName());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
