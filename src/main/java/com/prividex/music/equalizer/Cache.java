/*
 * Shows album art embedded in media files, using a byte-bounded LRU cache keyed by the media URI
 * string. Each load call either shows the cached bitmap or shows a default cover and starts an
 * AsyncTask. That task reads the embedded picture with a shared MediaMetadataRetriever, decodes
 * and scales it, caches it, and then updates the view or notifies the adapter and refreshes a flip
 * page. mCurrentTasks holds keys from onPreExecute to onPostExecute so one key is not fetched
 * twice at once. The context field is overwritten by each load call and read by the tasks.
 */
package com.prividex.music.equalizer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Display;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aphidmobile.flip.FlipViewController;
import com.music.flip.fragments.AlbumFragment;
import com.music.flip.fragments.ArtistFragment;
import com.music.flip.fragments.SongsFragment;
import com.music.flip.subfragments.AlbumSubFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Cache {
	/**
	 * sizeOf counts 4 bytes per pixel, so the cacheSize passed to the constructor is a byte
	 * budget.
	 */
	private LruCache<String, Bitmap> mBitmapCache;
	/**
	 * Holds the keys whose task has started but not finished; it is a list, so contains scans it
	 * linearly.
	 */
	private ArrayList<String> mCurrentTasks;
	/**
	 * Used only by the flip task's halving loop, not by getPhoto.
	 */
	private int mMaxWidth, mMaxHeight;
	Bitmap defaultImage;
	/**
	 * One retriever serves every task; setDataSource re-targets it to the task's key before each
	 * extraction.
	 */
	MediaMetadataRetriever mmr;
	/**
	 * Replaced on every load call; background tasks read it, and getPhoto casts it to Welcome to
	 * get the display.
	 */
	Context context;
	LinearLayout parentView;
	int which, width, height;
	/**
	 * Shared default decode options used by the flip task.
	 */
	BitmapFactory.Options bfo;

	/**
	 * The context must be an Activity because the display size is read through a cast; wi is only
	 * logged.
	 */
	public Cache(Context context, int cacheSize, int maxWidth, int maxHeight,
			int wi, int he) {
		this.context = context;
		mmr = new MediaMetadataRetriever();
		bfo = new BitmapFactory.Options();
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;

		defaultImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap b) {
				// Example: a 300x300 bitmap counts as 300*300*4 = 360,000 toward the budget.
				return b.getHeight() * b.getWidth() * 4;
			}

		};

		mCurrentTasks = new ArrayList<String>();
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		Log.d("cache", "width " + wi);
		height = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	private void addBitmapToCache(String path, Bitmap bitmap) {
		// Puts only when nothing is cached, so an existing bitmap for the path is kept.
		if (getBitmapFromCache(path) == null) {
			mBitmapCache.put(path, bitmap);
		}
	}

	public LruCache<String, Bitmap> getmBitmapCache() {
		return mBitmapCache;
	}

	public void setmBitmapCache(LruCache<String, Bitmap> mBitmapCache) {
		this.mBitmapCache = mBitmapCache;
	}

	private Bitmap getBitmapFromCache(String key) {
		// A null key returns the launcher icon instead of a lookup, so a null key never reaches a
		// loader task.
		return (key == null) ? defaultImage : mBitmapCache.get(key);
	}

	/**
	 * Except for SongsFragment, animates the parent row up or down according to status, staggered
	 * by position, then shows the cached art or starts a load.
	 */
	public void loadBitmap(Fragment fragment, String key,
			ImageView imageView, boolean isScrolling, Context ctx, int n,
			boolean status, LinearLayout parentView, int position) {

		this.parentView = parentView;
		this.context = ctx;

		Log.i("cache", "key is " + key);
		Bitmap b = getBitmapFromCache(key);
		if (!(fragment instanceof SongsFragment)) {
			if (status) {
				Log.i("log", " if slide down " + status);
				Animation up = AnimationUtils.loadAnimation(ctx,
						R.anim.image_slide_up);
				up.setInterpolator(new AccelerateDecelerateInterpolator());

				// Example: sliding up, positions 0, 3, 6 start after 250 ms, positions 1, 4, 7
				// after 150 ms, and the rest after 50 ms; sliding down uses the reverse order.
				if (position == 0 || position % 3 == 0) {
					up.setStartOffset(250);
				} else if ((position - 1) == 0 || (position - 1) % 3 == 0) {
					up.setStartOffset(150);
				} else {
					up.setStartOffset(50);
				}
				parentView.setAnimation(up);
				up.start();
			} else {
				Log.i("log", "else  slide down " + status);
				Animation down = AnimationUtils.loadAnimation(ctx,
						R.anim.image_slide_down);
				down.setInterpolator(new AccelerateDecelerateInterpolator());
				if (position == 0 || position % 3 == 0) {
					down.setStartOffset(50);
				} else if ((position - 1) == 0 || (position - 1) % 3 == 0) {
					down.setStartOffset(150);
				} else {
					down.setStartOffset(250);
				}
				parentView.setAnimation(down);
				down.start();
			}
		}
		if (b != null) {
			imageView.setImageBitmap(b);
		} else {
			Log.i("cache", "key not found " + key + " "+mBitmapCache.size());

			// The default cover is visible at once, and the task replaces it only if decoding
			// yields a bitmap.
			imageView.setImageResource(R.drawable.default_cover);

			// isScrolling suppresses loading, and a key already in mCurrentTasks is not fetched twice.
			if (!isScrolling && !mCurrentTasks.contains(key)) {

				// n chooses the fragment cast: 0 songs, 2 artist, 3 album, 33 album sub. Other
				// values start no task, and a fragment of a different type throws
				// ClassCastException.
				which = n;
				switch (n) {
				case 0:
					BitmapLoaderTask songs = new BitmapLoaderTask(imageView,
							key, ((SongsFragment) fragment).getAdapter());
					songs.execute();
					break;
				case 2:

					BitmapLoaderTask artist = new BitmapLoaderTask(imageView,
							key, ((ArtistFragment) fragment).getAdapter());
					artist.execute();
					break;
				case 3:

					BitmapLoaderTask albumfragment = new BitmapLoaderTask(
							imageView, key, ((AlbumFragment) fragment)
									.getAdapter());
					albumfragment.execute();
					break;
				case 33:
					BitmapLoaderTask albumsubfragment = new BitmapLoaderTask(
							imageView, key, ((AlbumSubFragment) fragment)
									.getAdapter());
					albumsubfragment.execute();
					break;
				}
			}
		}
	}

	/**
	 * Same lookup-then-load path as the other overload but with no animation, and n = 33 starts no
	 * task here.
	 */
	public void loadBitmap(Fragment fragment, String key,
			ImageView imageView, boolean isScrolling, Context ctx, int n,
			boolean status, int position, LinearLayout parent) {

		this.context = ctx;
		Log.i("cache", "key is " + key);
		Bitmap b = getBitmapFromCache(key);
		if (b != null) {
			imageView.setImageBitmap(b);

		} else {
			Log.i("cache", "position "+position+"key not found " + key+" "+ mBitmapCache.size());

			imageView.setImageResource(R.drawable.default_cover);

			if (!isScrolling && !mCurrentTasks.contains(key)) {

				which = n;
				switch (n) {
				case 0:
					BitmapLoaderTask songs = new BitmapLoaderTask(imageView,
							key, ((SongsFragment) fragment).getAdapter());
					songs.execute();
					break;
				case 2:

					BitmapLoaderTask artist = new BitmapLoaderTask(imageView,
							key, ((ArtistFragment) fragment).getAdapter());
					artist.execute();
					break;
				case 3:

					BitmapLoaderTask albumfragment = new BitmapLoaderTask(
							imageView, key, ((AlbumFragment) fragment)
									.getAdapter());
					albumfragment.execute();
					break;
				}
			}
		}
	}

	/**
	 * Loads art for a FlipViewController page. On success the task notifies adpter and refreshes
	 * page i instead of setting imageView.
	 */
	public void loadBitmapFlip(String key, ImageView imageView,
			BaseAdapter adpter, int i, FlipViewController controll, Context con) {

		Log.i("con", "context is null  loadbitmap con " + con);

		this.context=con;
		
		Bitmap b = getBitmapFromCache(key);
		if (b != null) {
			
			imageView.setImageBitmap(b);
		} else {

			imageView.setImageResource(R.drawable.default_cover);

			// There is no isScrolling check here; only the in-flight guard applies.
			if (!mCurrentTasks.contains(key)) {

				BitmapLoaderTaskFlip flip = new BitmapLoaderTaskFlip(key,
						adpter, controll, i);
				flip.execute();
			}
		}
	}

	/**
	 * Evicts every entry; tasks still running afterwards can add their bitmaps again.
	 */
	public void clear() {
		mBitmapCache.evictAll();
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private BaseAdapter mListAdapter;
		private String mImageKey;
		private ImageView imageView;

		public BitmapLoaderTask(ImageView v, String imageKey, Adapter adapter) {
			mListAdapter = (BaseAdapter) adapter;
			imageView = v;
			mImageKey = imageKey;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before background work, so a repeat request for this key made
			// during the load sees it and is skipped.
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap b = null;
			byte[] rawArt;
			try {

				// Any exception from the retriever, getPhoto or logging is caught below and makes
				// the result null, leaving the default cover shown.
				mmr.setDataSource(context.getApplicationContext(),
						Uri.parse(mImageKey));
				rawArt = mmr.getEmbeddedPicture();

				b = getPhoto(rawArt);

				Log.i("cache", "bitmap heig " + b.getHeight() + " width "
						+ b.getWidth());

				addBitmapToCache(mImageKey, b);
			} catch (Exception e) {
				e.printStackTrace();
				b = null;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap param) {
			// The key is removed before the null check, so a failed key can be requested again
			// later.
			mCurrentTasks.remove(mImageKey);
			if (param != null) {
				imageView.setImageBitmap(param);
			}
		}
	}

	/**
	 * Unlike BitmapLoaderTask, this task decodes directly without getPhoto's white frame, halves
	 * oversized art, and refreshes the adapter and flip page instead of an ImageView.
	 */
	private class BitmapLoaderTaskFlip extends AsyncTask<Void, Void, Bitmap> {
		private BaseAdapter mListAdapter;
		private String mImageKey;
		FlipViewController controller;
		int index;

		public BitmapLoaderTaskFlip(String imageKey, Adapter adapter,
				FlipViewController controll, int i) {
			mListAdapter = (BaseAdapter) adapter;
			mImageKey = imageKey;
			controller = controll;
			index = i;
		}

		@Override
		protected void onPreExecute() {
			mCurrentTasks.add(mImageKey);

		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap b = null;

			try {

				byte[] rawArt;

				mmr.setDataSource(context.getApplicationContext(),
						Uri.parse(mImageKey));
				rawArt = mmr.getEmbeddedPicture();
				b = null;

				// Without embedded art b stays null, so nothing is cached and null is returned.
				if (rawArt != null)
					b = BitmapFactory
							.decodeByteArray(rawArt, 0, rawArt.length, bfo);

				Log.i("cache", "bitmap for path " + mImageKey + " bitmap " + b);
				if (b != null) {
					final int width = b.getWidth();
					final int height = b.getHeight();

					if (width >= mMaxWidth || height >= mMaxHeight) {
						// halve both sides until at least one fits the limit
						int newWidth = width;
						int newHeight = height;
						// Example with max 400x400: 1600x1200 becomes 800x600, then 400x300, and
						// stops because 300 is not above 400. An image of exactly 400x400 enters
						// the block, but the loop doesn't run, so it is rescaled at its own size.
						while (newWidth > mMaxWidth && newHeight > mMaxHeight) {

							newWidth /= 2;
							newHeight /= 2;
						}
						b = Bitmap.createScaledBitmap(b, newWidth, newHeight,
								false);
						System.gc();
					}

					addBitmapToCache(mImageKey, b);
				}

			} catch (Exception e) {
				e.printStackTrace();
				b = null;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap param) {
			mCurrentTasks.remove(mImageKey);
			Log.i("cache", "cache onpost controll" + (controller != null)
					+ " param" + " adapter " + mListAdapter);
			// The adapter refresh makes bound views rebind and find the art in the cache; the page
			// refresh runs only when a controller was given.
			if (param != null) {
				mListAdapter.notifyDataSetChanged();
				if (controller != null) {
					controller.refreshPage(index);

					Log.i("cache", "cache onpost page refreshed for index "
							+ index);

				}
			}
		}
	}

	Runnable runAnimDown = new Runnable() {
		public void run() {

		}
	};

	Runnable runAnimUp = new Runnable() {
		public void run() {

		}
	};

	/**
	 * First reads only the image bounds via inJustDecodeBounds, then decodes through LoadImage at
	 * a size capped to a third of the display width. It then draws the result onto a larger white
	 * canvas.
	 */
	Bitmap getPhoto(byte[] rawArt) {

		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(rawArt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap src = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(inputStream, null, options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		Log.d("test", "File image without load " + imageWidth + " , "
				+ imageHeight);
		// scale down art wider than a third of the screen
		if (imageWidth > this.width / 3) {
			// Example: display width 1080 gives a 360 px cap; a 1200x900 image gives factor 0.3,
			// so the target is 360x270.
			float scaleFactor = ((float) this.width / 3) / (imageWidth * 1.0f);
			Log.i("scal", "scale " + imageWidth + " " + this.width + " "
					+ scaleFactor);
			src = LoadImage.decodeSampledBitmapFromByte(context, rawArt,
					(int) (imageWidth * scaleFactor),
					(int) (imageHeight * scaleFactor));
		} else
			src = LoadImage.decodeSampledBitmapFromByte(context, rawArt,
					imageWidth, imageHeight);

		Log.i("cache", "bitmap phoBitmap imageWidth" + imageWidth
				+ ", imageHeight" + imageHeight + " heig" + src.getHeight()
				+ " width " + src.getWidth());
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (src == null)
			return src;

		Bitmap dest;
		Display d1 = ((Welcome) context).getWindowManager()
				.getDefaultDisplay();
		// The integer division truncates before the conversion to float: width 1080 gives 18 px,
		// and width 1000 gives 16.
		float boundaryWidth = d1.getWidth() / 60;

		// Example: a 360x270 source with an 18 px border gives a 396x306 result.
		int w = (int) (src.getWidth() + (2.0f * boundaryWidth));
		int h = (int) (src.getHeight() + (2.0f * boundaryWidth));

		dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		// The white fill remains as a frame of boundaryWidth on each side, because the source is
		// drawn at that offset.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(src, boundaryWidth, boundaryWidth, new Paint());
		return dest;

	}
}
