/*
 * Requests ads for a fragment. It loads banner ads into an AdView, creates and reloads an
 * InterstitialAD from the com.advert package, attaches an IconAd to an image view, and loads a
 * Google Mobile Ads interstitial. The AdMob interstitial fields are shared, so
 * loadAdmobInterstitial must run before either listener setter, because both dereference
 * interstitial. Each setter installs a listener that shows the ad as soon as it has loaded.
 */
package com.prividex.music.equalizer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.advert.icon.IconAd;
import com.advert.moreapp.InterstitialAD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdFragment extends Fragment{

	InterstitialAd interstitial;
	public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
	/**
	 * Created lazily by this fragment's first loadMoreapp call, with its activity as the context.
	 */
	public InterstitialAD moreapp;
	AdView adView;
	
	public static final String MOBAD_PUBLISHER_ID = "YOUR_PUBLISHER_ID";

  
	/**
	 * Stores the given view in adView even when it is null, and sends a default AdRequest only for
	 * a non-null view.
	 */
	public void loadAdmobBanner(AdView adView) {
		this.adView=adView;
		if (adView != null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}


	/**
	 * Finds the banner by id inside the given view. An id that isn't found leaves adView null, and
	 * no request is made.
	 */
	public void loadAdmobBanner(View view,int admobid){
		adView = (AdView)view.findViewById(admobid);
		 if (adView != null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Created once with this fragment's activity at the first call. Later calls reuse that
	 * instance and only reload it.
	 */
	public void loadMoreapp() {
		if(moreapp==null)
			moreapp = new InterstitialAD(getActivity());
		moreapp.load();

	}
	/**
	 * The IconAd isn't kept; constructing it with the publisher id and target view is all this
	 * call does.
	 */
	public void loadIconad(Context context, ImageView imageview) {
		new IconAd(context,MOBAD_PUBLISHER_ID,imageview);
	}
	/**
	 * Each call replaces interstitial with a new instance and starts its load; earlier instances
	 * are no longer referenced here.
	 */
	void loadAdmobInterstitial(Context ct) {
		Log.d("test", "loadAdmobInterstitial()");
		interstitial = new InterstitialAd(ct);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	void setAdmobInterstitialListenerWithDefaultAd(final Activity act) {
		Log.d("test", "setAdmobInterstitialListenerWithDefaultAd");
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The isLoaded check guards show, so the ad is displayed only once loading has
				// completed.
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
	 * Behaves like the other setter apart from logging; whichever setter runs last replaces the
	 * earlier listener.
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
