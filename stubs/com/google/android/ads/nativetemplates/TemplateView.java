// Stand-in for Google's native ads template view (com.google.android.ads.nativetemplates): a frame
// that shows a native ad, hidden while it has none (which is always, as no ad ever loads).
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        setVisibility(ad == null ? View.GONE : View.VISIBLE);
    }
}
