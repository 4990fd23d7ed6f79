/*
 * Handles uncaught exceptions by cancelling the playback service's notification, so it doesn't
 * outlive the crash, and then passes the crash on to the previous default handler.
 */
package com.prividex.music.equalizer;

import android.app.NotificationManager;
import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so the instance must be built before it is installed as the
     * default handler.
     */
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    private NotificationManager notificationManager;

    public CrashHandler(Context context) {
    	notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    }
    
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
    	if(notificationManager != null)
    		try {
    			notificationManager.cancel(PlaySongService.NOTIFICATION_ID);
    		} catch (Throwable e2) {
    			e2.printStackTrace();
    		}
    	// Cleared after the first crash, so later calls skip the cancel and only delegate.
    	notificationManager = null;
        this.defaultUEH.uncaughtException(t, e);
    }
}
