// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. No ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every load fails: the listener set by then hears onAdFailedToLoad on the main thread, as the
 * real SDK reports asynchronously, so a listener set just after loadAd still hears it.
 * isLoaded() stays false and show() does nothing.
 */
public class InterstitialAd {

	// the real SDK's AdRequest.ERROR_CODE_NO_FILL
	static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
