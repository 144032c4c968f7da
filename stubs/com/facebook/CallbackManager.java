// Stand-in for the Facebook SDK's activity-result router: the stand-in answers logins and shares
// at once, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
