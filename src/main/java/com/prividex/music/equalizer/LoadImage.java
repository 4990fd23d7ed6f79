package com.prividex.music.equalizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes embedded cover art at a reduced size.
 */
public class LoadImage {

	/**
	 * Decodes the image sampled down by the largest power of two that keeps both sides at least
	 * reqWidth x reqHeight, e.g. 1200x900 asked for 360x270 decodes at 600x450 (sample size 2).
	 */
	public static Bitmap decodeSampledBitmapFromByte(Context context,
			byte[] bitmapBytes, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
	}
}
