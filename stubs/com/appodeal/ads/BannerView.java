// Stand-in for the Appodeal SDK's banner view: a plain view that Appodeal.show/hide make visible
// or gone.
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
