// Stand-in for the "more apps" ad SDK's InterstitialAD, which no registry here serves. It shows nothing.
package com.advert.moreapp;

import android.app.Activity;

public class InterstitialAD {

	public InterstitialAD(Activity activity) {
	}

	public void load() {
	}
}
