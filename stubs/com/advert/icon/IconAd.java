// Stand-in for the icon ad SDK's IconAd, which no registry here serves. It shows nothing.
package com.advert.icon;

import android.content.Context;
import android.widget.ImageView;

public class IconAd {

	/**
	 * Leaves the image view as it is.
	 */
	public IconAd(Context context, String publisherId, ImageView imageView) {
	}
}
