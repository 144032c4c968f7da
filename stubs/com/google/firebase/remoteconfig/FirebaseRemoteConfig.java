// Stand-in for Firebase Remote Config: there is no config server here, so a fetch succeeds with
// no values and the config stays empty.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>();
    }

    public Task<Void> fetch() {
        return new Task<>();
    }

    public Task<Boolean> activate() {
        return new Task<>();
    }

    public Set<String> getKeysByPrefix(String prefix) {
        return Collections.emptySet();
    }

    public String getString(String key) {
        return "";
    }
}
