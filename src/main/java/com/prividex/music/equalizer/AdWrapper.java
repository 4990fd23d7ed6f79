/*
 * Gives activities the same ad helpers as the fragment version, using the activity itself as the
 * ad context and looking views up in its own content view. Banners load into adView, moreapp is
 * created once and reloaded, and the AdMob interstitial must be created by loadAdmobInterstitial
 * before either listener setter runs. Each listener shows the interstitial once it reports loaded.
 */
package com.prividex.music.equalizer;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.advert.icon.IconAd;
import com.advert.moreapp.InterstitialAD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdWrapper extends FragmentActivity{

	InterstitialAd interstitial;
	public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
	public static final String PRIVACY_POLICY = "http://privacy.example/privacypolicy/app/index.html";
	/**
	 * Created lazily by this activity's first loadMoreapp call, with the activity as its context.
	 */
	public InterstitialAD moreapp;
	AdView adView;
	
	public static final String MOBAD_PUBLISHER_ID = "YOUR_PUBLISHER_ID";

  

	
	/**
	 * Creates the InterstitialAD with this activity on the first call only; every later call just
	 * reloads the same instance.
	 */
	public void loadMoreapp() {
		if(moreapp==null)
			moreapp = new InterstitialAD(this);
		moreapp.load();

	}
	
	
	/**
	 * Uses the fixed R.id.adViewbanner; if the layout lacks it, adView becomes null and no request
	 * is sent.
	 */
	void loadAdmobBanner() {
		adView = (AdView) findViewById(R.id.adViewbanner);
		if (adView != null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}

	void loadAdmobBanner(int admobid) {
		adView = (AdView) findViewById(admobid);
		if (adView != null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}

	/**
	 * The id must name an ImageView, or the cast throws ClassCastException.
	 */
	void loadIconad(int imageviewid) {
		new IconAd(this,MOBAD_PUBLISHER_ID,(ImageView) findViewById(imageviewid));
	}
	/**
	 * Replaces any previous interstitial with a fresh one and starts loading it with a default
	 * request.
	 */
	void loadAdmobInterstitial() {
		Log.d("test", "loadAdmobInterstitial()");
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	void setAdmobInterstitialListenerWithDefaultAd() {
		Log.d("test", "setAdmobInterstitialListenerWithDefaultAd");
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shows only after a successful load; failure and open callbacks just defer to the
				// base class.
				if (interstitial.isLoaded()) {
					Log.d("test", "setAdmobInterstitialListenerWithDefaultAd show");
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	/**
	 * The same show-on-load behaviour as the setter above; calling either one replaces the
	 * listener the other set.
	 */
	void setAdmobInterstitialListener() {
		Log.d("test", "setAdmobInterstitialListener()");
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}
}
