// Stand-in for the Facebook SDK's share dialog: nothing is shared (the dialog is cancelled) unless
// a test's own call sets postId, the id the shared post then gets. shown keeps the last content shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static String postId;
    public static ShareLinkContent shown;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        shown = content;
        if (callback == null) return;
        if (postId == null) callback.onCancel();
        else callback.onSuccess(new Sharer.Result(postId));
    }
}
