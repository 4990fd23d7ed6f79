package com.prividex.music.equalizer;

/**
 * Holds the bitmap Cache in a static, so a re-created Welcome finds the covers already loaded.
 */
public class RetainCache {

	private static RetainCache sRetainCache;

	public Cache mRetainedCache;

	public static RetainCache getOrCreateRetainableCache() {
		if (sRetainCache == null) {
			sRetainCache = new RetainCache();
		}
		return sRetainCache;
	}
}
