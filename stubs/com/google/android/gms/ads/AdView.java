// Stand-in for Google Mobile Ads' banner, which no registry here serves: loadAd always answers that no ad came.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails at once; the real banner loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        if(adListener != null)
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
