/*
 * Plays music in a background Service: one MediaPlayer plays entries of songsPathList, a queue of
 * Song rows loaded from the table "table_for_new_media_player" through MySQLiteHelper. Clients
 * bind and get the instance through LocalBinder, then call initiatePlaySong, playSong, nextSong
 * and similar methods. Each of these resets the player and prepares it asynchronously; the
 * OnPreparedListener then starts playback, broadcasts the song details and saves them to the
 * "setting" preferences. Notification buttons and headset intents route back into the same play,
 * pause, next and previous methods, and onCompletion chooses the next track from the saved shuffle
 * and repeat settings. onBind must run before most methods, because it creates the preferences
 * editor, metadata retriever, alarm objects, phone listener and notification builder they use.
 */
package com.prividex.music.equalizer;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.music.flip.database.MySQLiteHelper;
import com.music.flip.interfaces.OnPlayPauseChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PlaySongService extends Service implements MediaPlayer.OnCompletionListener, OnPlayPauseChangeListener {

	/**
	 * Created in onCreate; open() takes a writable database from it, and every query below goes
	 * through that database.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * The single player for every song. Each new song reuses it through reset(), and onDestroy
	 * releases it.
	 */
	public MediaPlayer mp;
	/**
	 * The play queue, which current_index points into. initiatePlaySong and getAllSongPathList
	 * replace its contents, addToQueue appends to it, and getCurrentPlayingSongs hands out this
	 * same list object.
	 */
	public List<Song> songsPathList;
	/**
	 * Set by initiatePlaySong and read by getAllSongPathList to choose which playlist to load.
	 */
	public String current_playlist_name;

	public static final String CURRENT_SONG_PATH = "current_song_path";
	public static final String CURRENT_SONG_NAME = "current_song_name";
	public static final String CURRENT_PLAYLIST_NAME = "current_playlist_name";
	public static final String CURRENT_SONG_INDEX = "current_song_index";
	public static final String CURRENT_SONG_DURATION = "current_song_duration";
	public static final String STARTING_INDEX = "starting_index";
	public static final String PLAYLIST_NAME = "playlist_name";
	public static final String MEDIA_TIME = "media_time";
	public static final String MEDIA_DURATION = "media_duration";
	public static final String FRAGMENT_NUMBER_SHOWING = "fragment_number_showing";
	public static final String INTENT_ACTION_FOR_SONG = "intent_action_for_song";
	public static final String INTENT_ACTION_PAUSE = "intent_action_pause";
	public static final String INTENT_ACTION_DESTROY_APP = "intent_action_destroy_app";
	/**
	 * Action of every broadcast sent to the UI; an "intent_for" extra carries the event, such as
	 * INTENT_ACTION_FOR_SONG or INTENT_ACTION_DESTROY_APP.
	 */
	public static final String INTENT_ACTION_NAME = "com.prividex.music.equalizer";
	/**
	 * Action of the notification button broadcasts. MEDIA_GET_EXTRA holds one of the
	 * MEDIA_ACTION_* codes below, which NotificationListener switches on.
	 */
	public static final String MEDIA_ACTION	= "mediaaction";
	public static final String MEDIA_GET_EXTRA	= "media_get_extra";
	public static final int MEDIA_ACTION_PREV 	= 0;
	public static final int MEDIA_ACTION_NEXT 	= 1;
	public static final int MEDIA_ACTION_PLAYPAUSE 	= 2;
	public static final int MEDIA_ACTION_CLOSE 	= 3;
	public static final int MEDIA_ACTION_OPEN_APP 	= 4;
	/**
	 * These four keys drive the invite prompt in onCompletion: a completed-song counter, the time
	 * of the last prompt, and the flag that shows the dialog.
	 */
	public static final String SHOW_INVITE_FRND_DIALOG = "show_invite_frnd_dialog";
	public static final String TWO_SONGS_COMPLETED = "two_songs_completed";
	public static final String SONGS_COUNT = "songs_count";
	public static final String LAST_ENTERED_TIME = "last_entered_time";

	/**
	 * Call-state memory for MyPhoneStateListener: wasPlaying records that music was paused for a
	 * call, and isCalling records that the pause came from a ringing call.
	 */
	boolean wasPlaying;
	boolean isCalling;
	/**
	 * Sleep timer parts. setup creates all three, stopSongAfter registers br and schedules pi, and
	 * when pi fires, br calls closeApp.
	 */
	BroadcastReceiver br;
	PendingIntent pi;
	AlarmManager am;
	/**
	 * remoteViews stays null until customNotification first creates it and attaches it to builder.
	 * The update methods change remoteViews and repost builder.build() under NOTIFICATION_ID.
	 */
	RemoteViews remoteViews;
	NotificationCompat.Builder builder;
	PendingIntent prevpendingIntent;
	PendingIntent playpausependingIntent;
	PendingIntent nextpendingIntent;
	PendingIntent closependingIntent;
	PendingIntent openapppendingIntent;

	Bitmap currentIcon;
	MediaMetadataRetriever mmr;
	/**
	 * Index into songsPathList of the song now loaded. It is saved under CURRENT_SONG_INDEX
	 * whenever it changes.
	 */
	int current_index;
	Random random;
	List<Song> allSongs;
	String songpath;
	/**
	 * Static, so the notification helpers can read it. customNotification and updateNoti call
	 * length() on it, so it needs a value before a notification is drawn.
	 */
	public static String songname;
	BitmapFactory.Options bfo;
	NotificationListener notificationlistener;
	TelephonyManager telephony;
	PhoneStateListener phoneStateListener;
	/**
	 * Actions matched in onStartCommand when a headset button starts the service.
	 */
	public static final String  INTENT_HEADSET_PLAY = "intent_headset_play";
	public static final String  INTENT_HEADSET_PAUSE = "intent_headset_pause";
	public static final String  INTENT_HEADSET_STOP = "intent_headset_stop";
	public static final String  INTENT_HEADSET_NEXT = "intent_headset_next";
	public static final String  INTENT_HEADSET_PREVIOUS = "intent_headset_previous";
	public static final String  INTENT_HEADSET_PAUSE_PLAY = "intent_headset_pause_play";
	/**
	 * Attached to the player's audio session in onCreate and rebuilt on every onStartCommand. It
	 * stays null if construction throws, and setAudioEffect then does nothing.
	 */
	public Equalizer eq;
	/**
	 * Set true in onPrepared and cleared when the close button is handled.
	 */
	public boolean isPrepared;
	public static final int NOTIFICATION_ID = 50000;
	/**
	 * Set by customNotification. onPlay uses it to tell a loaded song, which it just resumes, from
	 * a fresh start, which loads the saved song first.
	 */
	public boolean notificationExists = false;
	public static final String INTENT_TO_SHOW_INVITE_FRNDS = "intent_to_show_invite_frnds";

	private SQLiteDatabase database;
	/**
	 * Both use the "setting" file. sharedread is read from onCreate onward, but editor exists only
	 * after onBind, so any method that writes state needs a bound client first.
	 */
	SharedPreferences sharedread;
	SharedPreferences.Editor editor;
	public static final String FREIND_INVITATION_SENT = "freind_invitation_sent";
	/**
	 * Duration text built in onPrepared and broadcast as MEDIA_TIME.
	 */
	public static String time;


	public PlaySongService() {
	}
	
	/**
	 * Must succeed before any query. onCreate calls it and only prints a failure, so database
	 * keeps its previous value in that case.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		
	}
	public void close() {
		dbHelper.close();
	}
	
	
	/**
	 * Carries the fragment number taken from the bind intent. getService returns the outer
	 * instance, so bound clients call its public methods directly.
	 */
	public class LocalBinder extends Binder {
		
		int fragmentNumber;
		public  LocalBinder(int fragNumber) {
			this.fragmentNumber=fragNumber;
		}
		PlaySongService getService() {
			// Return this instance of LocalService so clients can call public
			// methods
			return PlaySongService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
			 // The player comes first because the Equalizer attaches to its audio session id;
			 // priority 0 is the normal priority.
			 mp = new MediaPlayer();
				try{
			  
			 eq = new Equalizer(0, mp.getAudioSessionId());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			
			Log.i("service", "oncreate");
			songsPathList = new ArrayList<Song>();
			allSongs = new ArrayList<Song>();
			random = new Random();
			
			dbHelper = new MySQLiteHelper(getBaseContext());
			try{
				open();
			}catch (Exception e) {
				e.printStackTrace();
	}
			// The queue starts as the whole "playlist_all_songs" list, ordered by lower-cased song
			// name.
			allSongs=	getSelectedSongs("playlist_all_songs");
			for(int i=0;i<allSongs.size();i++){
	            songsPathList.add(allSongs.get(i));
	        }
			Log.i("size", "songpathlist in oncreate service "+songsPathList.size());
			sharedread = getSharedPreferences("setting",Context.MODE_PRIVATE);

			
			 notificationmanager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			 // Each PendingIntent gets its own request code (0, 2, 3, 4, 5). The five intents
			 // differ only in extras, so with a shared code and flags 0 the system would return a
			 // single PendingIntent carrying the first extras.
			 prevpendingIntent = PendingIntent.getBroadcast(
				         this, 0,  new Intent(MEDIA_ACTION).putExtra(MEDIA_GET_EXTRA,MEDIA_ACTION_PREV), 0);
				 notificationlistener=new NotificationListener();
				   playpausependingIntent = PendingIntent.getBroadcast(
				           this, 2,  new Intent(MEDIA_ACTION).putExtra(MEDIA_GET_EXTRA,MEDIA_ACTION_PLAYPAUSE), 0);
				   nextpendingIntent = PendingIntent.getBroadcast(
				       this, 3,  new Intent(MEDIA_ACTION).putExtra(MEDIA_GET_EXTRA,MEDIA_ACTION_NEXT), 0);
				   closependingIntent = PendingIntent.getBroadcast(
						   this, 4,  new Intent(MEDIA_ACTION).putExtra(MEDIA_GET_EXTRA,MEDIA_ACTION_CLOSE), 0);
				   openapppendingIntent = PendingIntent.getBroadcast(
						   this, 5,  new Intent(MEDIA_ACTION).putExtra(MEDIA_GET_EXTRA,MEDIA_ACTION_OPEN_APP), 0);
				   // Receives the button broadcasts built above; onDestroy unregisters it.
				   registerReceiver(notificationlistener, new IntentFilter(MEDIA_ACTION));
				   // The headset's buttons come to MediaButtonReceiver, which starts this service.
				   ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
						   new ComponentName(this, MediaButtonReceiver.class));

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("service", "onstart");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("serviceta", "onstart command 0"+intent.getAction());
			try {
				eq = new Equalizer(0, mp.getAudioSessionId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		if(intent.getAction()!=null){
		if(intent.getAction().equals(INTENT_HEADSET_PLAY)){
			
			// updateNoti draws the icon from the state before the change, then onPlay or OnPause
			// sets it again through setpauseorplay.
			updateNoti();
			onPlay();	
		}else if(intent.getAction().equals(INTENT_HEADSET_PAUSE)){
			try {
				
				if(mp.isPlaying()){
					Log.i("serviceta", " mp is playing");
					updateNoti();
					OnPause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		else if(intent.getAction().equals(INTENT_HEADSET_STOP)){
			// stop is ignored
		}else if(intent.getAction().equals(INTENT_HEADSET_NEXT)){
			Log.i("onplay", "onnext from onstartcommand from headset");
			nextSong();
			updateNoti();
		}else if(intent.getAction().equals(INTENT_HEADSET_PREVIOUS)){
			prevSong();
			updateNoti();
		}else if(intent.getAction().equals(INTENT_HEADSET_PAUSE_PLAY)){
			Log.i("head", "call for playapuse");
			try {
				
				if(mp.isPlaying()){
					
					updateNoti();
					OnPause();
				}
				else
				{
					updateNoti();
					onPlay();
				}
			} catch (Exception e) {
			}
		}
		}
		
		return Service.START_NOT_STICKY;
	}
	
	
	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		// The finished song is credited before the next one moves current_index. If that fails,
		// the update is skipped silently.
		try{
		// The in-memory count is bumped first, because updateSongCount writes whatever getCount()
		// returns.
		songsPathList.get(current_index).setCount(songsPathList.get(current_index).getCount()+1);
		updateSongCount(songsPathList.get(current_index));
		updateRecentlyPlayed(songsPathList.get(current_index));
		}catch(Exception e){
			
		}
		Log.i("pop", "sent "+sharedread.getBoolean(FREIND_INVITATION_SENT, false)+mediaPlayer.getCurrentPosition());
		// Until an invitation is sent, every completion adds one to SONGS_COUNT, counting from a
		// default of 1. From the third completion on, the prompt is broadcast when no
		// LAST_ENTERED_TIME is stored (the default equals now, so the difference is 0) or when
		// 86,400,000 ms have passed. For example: first completion stores 2, nothing shown; second
		// stores 3, no saved time, so the prompt fires and now is saved; a third an hour later
		// shows nothing.
		if(!sharedread.getBoolean(FREIND_INVITATION_SENT, false)){
			editor.putInt(SONGS_COUNT, sharedread.getInt(SONGS_COUNT,1)+1);
			editor.commit();
			if(sharedread.getInt(SONGS_COUNT, 1)>2){
				long time=System.currentTimeMillis();
			long lastTime=sharedread.getLong(LAST_ENTERED_TIME, time);
				Log.i("pop", " last"+lastTime+" time "+time);
				if(time-lastTime==0||(time-lastTime)>=24*60*60*1000){
					Log.i("pop", " popup");
					Intent intent = new Intent(INTENT_ACTION_NAME);
					intent.putExtra("intent_for", INTENT_TO_SHOW_INVITE_FRNDS);
					sendBroadcast(intent);
					editor.putBoolean(SHOW_INVITE_FRND_DIALOG, true);
					editor.putLong(LAST_ENTERED_TIME, time);
					editor.commit();
				}
			}

			
		}
		
		// With shuffle_playlist false, REPEAT_LIST picks a random song. With it true, REPEAT_LIST
		// steps in order through nextSong, which wraps at the end. In both cases
		// REPEAT_CURRENT_SONG replays current_index and REPEAT_OFF goes to playCurrentList. Any
		// other repeat value starts nothing.
		if(sharedread.getBoolean("shuffle_playlist", false)==false){
	        Log.i("onplay", "first");

				switch(sharedread.getInt("repeat_playlist", Welcome.REPEAT_LIST)){
				case Welcome.REPEAT_LIST:
		             randomSong();
	                	break;
	                case Welcome.REPEAT_CURRENT_SONG:
	                	playSong(current_index);
	                	break;
	                case Welcome.REPEAT_OFF:
	                	playCurrentList();
	                	break;
				}
			}else{
		        Log.i("tag", "second");

				switch(sharedread.getInt("repeat_playlist", Welcome.REPEAT_LIST)){
				case Welcome.REPEAT_LIST:
			        Log.i("onplay", "onnext from repeat ");

	                	nextSong();
	                	break;
	                case Welcome.REPEAT_CURRENT_SONG:
	                	playSong(current_index);
	                	break;
	                case Welcome.REPEAT_OFF:
	                	playCurrentList();
	                	break;
				}
			}
	}
	
	/**
	 * Returns column 0 (the _id) of the row whose songpath matches. Doubling single quotes keeps
	 * the path a valid SQL literal. The result is 0 when no row matches, and with one match it is
	 * that row's id.
	 */
	public int getId(String currentSongPath) {
		currentSongPath=currentSongPath.replace("'", "''");
		int index=0;
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, "songpath ='"+currentSongPath+"'", null, null, null, null);
	    
		if(cursor != null && cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				index=cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return index;
		}
	/**
	 * Writes the song's in-memory play count to the row that getId finds by path.
	 */
	public void updateSongCount(Song songs){
		int index=getId(songs.getSongpath());
		 ContentValues values = new ContentValues();
		 values.put("songplayedcount", songs.getCount());
		    database.update("table_for_new_media_player", values, "_id ='"+index+"'", null);
		
	}
	/**
	 * Gives the song a recency value one above the current maximum, so sorting
	 * columnsongplayedlast descending lists the latest first; with a maximum of 41, this song gets
	 * 42.
	 */
	public void updateRecentlyPlayed(Song songs){
		int index=getId(songs.getSongpath());
		 ContentValues values = new ContentValues();
		 Log.i("media", "max value is "+getMostRecentlyPlayed());
		 values.put("columnsongplayedlast", getMostRecentlyPlayed()+1);
		    database.update("table_for_new_media_player", values, "_id ='"+index+"'", null);
		
	}
	/**
	 * Sorts descending and reads position 10 of the first row. That position must be
	 * columnsongplayedlast in the table's column order for this to return the maximum; it returns
	 * 0 when the table is empty.
	 */
	public int getMostRecentlyPlayed(){
		
		int mostRecentlyPlayed=0;
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, null, null, null, null,"columnsongplayedlast DESC");
	    
		if(cursor != null && cursor.getCount()>0) {
		if(cursor.moveToFirst()){
			mostRecentlyPlayed=cursor.getInt(10);
		}
		}
		cursor.close();
		return mostRecentlyPlayed;
	}
	
	/**
	 * Tells the UI whether playback is running; called from OnPause, onPlay and the end-of-list
	 * stop in playCurrentList.
	 */
	public void onpauseMedia(boolean playing) {
		
		Intent intent = new Intent(INTENT_ACTION_PAUSE);
		intent.putExtra("playing", playing);
		
		sendBroadcast(intent);
		
	}

	
	/**
	 * Saves the index, then loads the song only if the queue is non-empty. Playback itself starts
	 * later in listener.onPrepared. songIndex must lie inside songsPathList, since
	 * IndexOutOfBoundsException is not among the exceptions caught here.
	 */
	public void playSong(int songIndex) {
		
		current_index=songIndex;
		editor.putInt(CURRENT_SONG_INDEX, current_index);
		editor.commit();
		Log.i("service", "onplay ");
		if(songsPathList.size()>0){
		try {
			Log.i("service", "insidetry ");
			// MediaPlayer accepts a new data source only after reset puts it back in the idle
			// state.
			mp.reset();
			
		    songpath = songsPathList.get(songIndex).getSongpath();
		    songname = songsPathList.get(songIndex).getSongname();
		    
			mp.setOnCompletionListener(this);
			mp.setOnPreparedListener(listener);
			
			mp.setDataSource(songpath);
			// Returns at once; onPrepared runs when the file is ready and calls onPlay.
			mp.prepareAsync();
			Log.i("max", "from service  song path "+String.valueOf(songsPathList.get(songIndex)));
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
			// customNotification only rebuilds the views and sets notificationExists. Posting
			// happens when onPrepared reaches onPlay, which calls setpauseorplay(true).
			currentIcon=setCurrentBitmap(songsPathList.get(songIndex).getSongpath());
				customNotification();

			
		}
		
		
	}
	
	/**
	 * With shuffle_playlist false, this picks a random index. With it true, it advances and wraps:
	 * with 5 songs, index 4 becomes 5, which is past the end, so it plays index 0.
	 */
	public void nextSong(){
		Log.i("onplay", "onnext");
		if(sharedread.getBoolean("shuffle_playlist", false)==false){
            randomSong();
            }else{
            	mp.stop();
            	
				//terminate the song
				current_index++;
				editor.putInt(CURRENT_SONG_INDEX, current_index);
				editor.commit();
				if(current_index>songsPathList.size()-1){
					current_index=0;
					editor.putInt(CURRENT_SONG_INDEX, current_index);
					editor.commit();
					playSong(current_index);
					
				}
				else{
				playSong(current_index);
				}
				}
	}
	
	/**
	 * Like nextSong, except the in-order branch does not wrap. Past the last song, it stops and
	 * reports paused, and current_index is left one past the end; with 5 songs, index 4 becomes 5
	 * and nothing plays.
	 */
	public void playCurrentList(){
		Log.i("onplay", "playCurrentList ");
		if(sharedread.getBoolean("shuffle_playlist", false)==false){
           mp.stop(); //terminate the song
			// Random.nextInt throws IllegalArgumentException for 0, so this branch needs a
			// non-empty queue.
			current_index=random.nextInt(songsPathList.size());
			editor.putInt(CURRENT_SONG_INDEX, current_index);
			editor.commit();
			playSong(current_index);
            }else{
            	mp.stop();
            	
				//terminate the song
				current_index++;
				editor.putInt(CURRENT_SONG_INDEX, current_index);
				editor.commit();
				if(current_index>songsPathList.size()-1){
					mp.stop();
		            setpauseorplay(false);
		            onpauseMedia(false);
					
				}
				else{
				playSong(current_index);
				}
				}
	}
	
		
	/**
	 * Mirror of nextSong. Stepping back from index 0 wraps to the last song, size()-1.
	 */
	public void prevSong(){
		Log.i("onplay", "prevsong ");
		if(sharedread.getBoolean("shuffle_playlist", false)==false){
            randomSong();
            }else{
            	mp.stop();
            	
				//terminate the song
				current_index--;
				editor.putInt(CURRENT_SONG_INDEX, current_index);
				editor.commit();
				if(current_index<0){
					current_index=songsPathList.size()-1;
					editor.putInt(CURRENT_SONG_INDEX, current_index);
					editor.commit();
					playSong(current_index);
					
					
				}
				else{
				playSong(current_index);
				}
				}
	}
	/**
	 * Picks any index from 0 to size()-1, which can be the current one again. An empty queue makes
	 * nextInt(0) throw.
	 */
	public void randomSong(){
		Log.i("onplay", "randonsong ");
		mp.stop(); //terminate the song
        current_index=random.nextInt(songsPathList.size());
		editor.putInt(CURRENT_SONG_INDEX, current_index);
		editor.commit();
		playSong(current_index);
	}
	
	/**
	 * Uses a bound argument for the playlist name and orders by lower-cased name. Returns an empty
	 * list when nothing matches.
	 */
	public List<Song> getSelectedSongs(String playlist_name) {
		List<Song> songs = new ArrayList<Song>();
		
		String orderBy = "LOWER(songname)";
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, "playlistname =?", new String[]{String.valueOf(playlist_name)}, null, null, orderBy);
		if(cursor != null && cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				Song song = cursorToSong(cursor);
				songs.add(song);
				
			}
		}
		cursor.close();
		Log.i("size", "playsongservice getselected songs called fror "+playlist_name+"size returned is "+String.valueOf(songs.size()));
		return songs;
		
	}

	/**
	 * The folder value is the name of the song file's parent directory; for
	 * "/sdcard/Music/Rock/a.mp3" it is "Rock". The id comes from column 0.
	 */
	private Song cursorToSong(Cursor cursor) {
		
		Song song = new Song(cursor.getString(cursor.getColumnIndex("songname")),
							 cursor.getString(cursor.getColumnIndex("songpath")),
							 cursor.getString(cursor.getColumnIndex("playlistname")),
							 cursor.getLong(cursor.getColumnIndex("songduration")),
							 cursor.getString(cursor.getColumnIndex("songalbumartist")),
							 cursor.getString(cursor.getColumnIndex("songalbumname")),
							 new File(cursor.getString(cursor.getColumnIndex("songpath"))).getParentFile().getName(),
							 0,
							 cursor.getInt(cursor.getColumnIndex("songplayedcount")));
			song.setId(cursor.getLong(0));
		 return song;
	}




	/**
	 * Replaces the queue with current_playlist_name's songs, so that name must be set first. The
	 * player is stopped from inside the loop, so it is stopped only when the playlist has at least
	 * one song.
	 */
	public void getAllSongPathList() {
		List<Song> songs = new ArrayList<Song>();
		
		songs =	getSelectedSongs(current_playlist_name);
		songsPathList.clear();
		for(int i=0;i<songs.size();i++){
            songsPathList.add(songs.get(i));
            Log.i("ser", "paths are "+songs.get(i).getSongpath());
            try{
            if(mp.isPlaying()){
    			mp.stop();
    		}}catch (Exception e) {
				
			}
        }
	}
	
	/**
	 * Appends without clearing, so queueing the same playlist twice repeats its songs.
	 */
	public void addToQueue(String nextPlaylist) {
		List<Song> songs = new ArrayList<Song>();
		
		songs =	getSelectedSongs(nextPlaylist);
		
		for(int i=0;i<songs.size();i++){
            songsPathList.add(songs.get(i));
            Log.i("ser", "new paths are "+songs.get(i).getSongpath());
            
        }
	}
	
	
	/**
	 * Returns null when the file has no embedded picture or when any step throws. mmr is created
	 * in onBind, so this needs a bound client.
	 */
	public Bitmap setCurrentBitmap(String song_path) {
		Bitmap b=null;
	    byte[] rawArt = null;
	      
	         try{
			mmr.setDataSource(getApplicationContext(), Uri.parse(song_path));
				
			
	        rawArt = mmr.getEmbeddedPicture();

	        // if rawArt is null then no cover art is embedded in the file or is not
	        // recognized as embedded artwork
	        if (null != rawArt)
	        b = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
	        
        }catch (Exception e) {
			
        	if(e!=null)
	        e.printStackTrace();
			
		}
	      return b;
	
	}
	
	
	/**
	 * Builds the state that most methods rely on: editor, mmr, bfo, the alarm objects (through
	 * setup), the phone listener and the notification builder. It also installs CrashHandler as
	 * the process-wide default uncaught exception handler.
	 */
	public IBinder onBind(Intent arg0) {
		
		Log.i("service", "onbind");
		
		if(songsPathList.size()>0){
			// Restores the last saved song name, falling back to the first queued song's name.
			// With an empty queue, songname keeps its current value.
			songname =sharedread.getString(CURRENT_SONG_NAME, songsPathList.get(0).getSongname());
		}
		
		// The first commit has nothing to write; this is where editor is first created.
		editor=getSharedPreferences("setting", MODE_PRIVATE).edit();
		editor.commit();
		
		CrashHandler crashhandler = new CrashHandler(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(crashhandler);
		
		int fragmentNumber=arg0.getIntExtra("fragment_number_showing",0);
		
         mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
         mmr = new MediaMetadataRetriever();
		
		bfo = new BitmapFactory.Options(); 
		IBinder mBinder = new LocalBinder(fragmentNumber);
		new ListenShake(getApplicationContext()).setOnShakeListener(onShakeListener);
		
		setup();
		phoneStateListener = new MyPhoneStateListener();
		  telephony = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		  telephony.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		  builder = new NotificationCompat.Builder(this);
		return mBinder;
	}
	/**
	 * Formats the duration without zero padding: 245000 ms gives 4 minutes and 245 - 240 = 5
	 * seconds, so "4 : 5". playSong and onPlay have already set notificationExists through
	 * customNotification, so the onPlay call here takes its resume branch and starts the player.
	 */
	public MediaPlayer.OnPreparedListener listener=new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared=true;	

			 time=  String.format("%d : %d", 
			         TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()),
			         TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) - 
			         TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp
			        		 .getDuration()))
			        		 );
			
			Log.i("max", "from service  "+mp.getDuration()+"and duration in time "+time);
			onPlay();
			Intent intent = new Intent(INTENT_ACTION_NAME);
             intent.putExtra("intent_for", INTENT_ACTION_FOR_SONG);
             // Only logs the receivers registered for this intent; its result is not used.
             isServiceRunning(intent);
             intent.putExtra(MEDIA_DURATION,mp.getDuration());
             intent.putExtra(MEDIA_TIME,time);
             intent.putExtra(CURRENT_SONG_PATH, songpath);
             intent.putExtra(CURRENT_SONG_NAME, songname);
             sendBroadcast(intent);
             // Saves path, name and index so onPlay can reload the same song when no notification
             // exists.
             editor.putString(CURRENT_SONG_PATH, songpath);
             editor.putString(CURRENT_SONG_NAME, songname);
             editor.putInt(CURRENT_SONG_INDEX, current_index);
             editor.commit();
		}
	};
	/**
	 * Cancels any pending sleep timer when clients unbind; am comes from setup in onBind.
	 */
	@Override
	public	boolean onUnbind(Intent intent) {
		am.cancel(pi);
		return super.onUnbind(intent);
			}
	/**
	 * The receiver is not registered here; stopSongAfter registers it when a timer is set.
	 */
	private void setup() {
        // Broadcast Receiver that will process AlarmManager broadcasts
        br = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	closeApp();
	    	
	    	}
		};
		
		pi = PendingIntent.getBroadcast(this, 0, new Intent(
		"com.example.wakeywakey"), 0);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}
	/**
	 * Stops playback and the timer, stops the service, removes the notification, then broadcasts
	 * INTENT_ACTION_DESTROY_APP so the UI can react.
	 */
	public void closeApp() {

		Toast.makeText(this,getResources().getString(R.string.app_name) + " has Stopped!",
				Toast.LENGTH_LONG).show();
		try{
		if (mp.isPlaying()) {
			mp.stop();
		}}catch (Exception e) {
			
		}
		am.cancel(pi);
		Welcome.destroyApp();
		stopForeground(true);
		  stopSelf();
		notificationmanager.cancel(NOTIFICATION_ID);
		Intent intentnew = new Intent(INTENT_ACTION_NAME);
		intentnew.putExtra("intent_for", INTENT_ACTION_DESTROY_APP);
      sendBroadcast(intentnew);
		
	}
	/**
	 * The alarm is set on the elapsed-time clock, which is not affected by changes to the wall
	 * clock; the WAKEUP type wakes the device. For 30 minutes it fires 1,800,000 ms from now.
	 * Setting it again with the same pi replaces the earlier alarm.
	 */
	public void stopSongAfter(int minutes) {
		
		IntentFilter i = new IntentFilter();
        i.addAction("com.example.wakeywakey");
        registerReceiver(br, i);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
				+ (minutes * 60000), pi); // 60000 * time in minutes

	}

	
	
	
	
	/**
	 * The index saved here is the previous one; playSong saves the new one. Only
	 * "playlist_all_songs" honours starting_index, and it reads that list from the table again.
	 * Other playlists are reloaded and start at 0.
	 */
	public void initiatePlaySong(int starting_index, String playlist_name) {
		
		editor.putString(CURRENT_PLAYLIST_NAME, playlist_name);
		editor.commit();
		Log.i("onplay", "initiatePlaySong"+playlist_name+" index "+starting_index );
		editor.putInt(CURRENT_SONG_INDEX, current_index);
		editor.commit();
		current_index=starting_index;
		current_playlist_name=playlist_name;
		
		if(playlist_name.equals("playlist_all_songs")){
			Log.i("service", "onequal ");
			allSongs=getSelectedSongs("playlist_all_songs");
			if(songsPathList!=null){
			songsPathList.clear();
			for(int i=0;i<allSongs.size();i++){
	            songsPathList.add(allSongs.get(i));
	        }
			}
			playSong(starting_index);
		}else{
			Log.i("service", "else ");
			
			// getAllSongPathList reads current_playlist_name, which is why that field is assigned
			// above before this call.
			getAllSongPathList();
			playSong(0);
		}
		
	}
	
	/**
	 * playSong sets and saves current_index itself, so the assignment here only adds an earlier
	 * save when a song is already playing.
	 */
	public void playFromRandomPlaylist(int index) {
		Log.i("onplay", "playFromRandomPlaylist ");
		try{
			if(mp.isPlaying()){
				current_index=index;
				editor.putInt(CURRENT_SONG_INDEX, current_index);
				editor.commit();
				mp.stop();
				
			}
		}catch(Exception e){
			
		}
	
		playSong(index);			
	}
	
	/**
	 * Stops any playing song and starts entry 0 of songsPathList.
	 */
	public void playOnly(Song song) {
		Log.i("onplay", "playOnly service");
		try{
			if(mp.isPlaying()){
				current_index=0;
				editor.putInt(CURRENT_SONG_INDEX, current_index);
				editor.commit();
				mp.stop();
			}
				}catch(Exception e){
					
				}			
				playSong(0);
	}
	
	/**
	 * Index and position are saved before release, because the player cannot report its position
	 * after release. The position in ms is stored under CURRENT_SONG_DURATION.
	 */
	@Override
	public void onDestroy() {
		Log.d("on", "onDestroy of servie");
		editor.putInt(CURRENT_SONG_INDEX,current_index);
		editor.putLong(CURRENT_SONG_DURATION, mp.getCurrentPosition());
		editor.commit();
		// All cleanup shares one try, so a throw skips the steps after it. unregisterReceiver(br)
		// throws when stopSongAfter never registered br; it comes last, and its exception is
		// swallowed.
		try{
			mp.release();
			notificationExists = false;
			notificationmanager.cancel(NOTIFICATION_ID);
			unregisterReceiver(notificationlistener);
			telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			mmr.release();
			unregisterReceiver(br);
		}catch(Exception e){
			
		}
				    database.close();
		super.onDestroy();
	}
	/**
	 * Builds fresh RemoteViews on each call but does not post them. Titles longer than 15
	 * characters are cut to 13 plus "...", so a 20-character name shows as 16 characters.
	 */
	public void customNotification() {
		
		notificationExists = true;
		remoteViews = new RemoteViews(getPackageName(), R.layout.customnotification);
		 builder
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker("Music equalizer")
		.setAutoCancel(false)
		.setContent(remoteViews)
		.setOngoing(true);
		if(currentIcon!=null)
		 
		remoteViews.setImageViewBitmap(R.id.imagenotileft, currentIcon);
		else
		remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.default_cover);
		 String songOnRemote=songname;
		 if (songname.length() > 15) {

			songOnRemote = songname.substring(0, 13) + "...";
		}
		 remoteViews.setTextViewText(R.id.songtitle,songOnRemote);
		remoteViews.setOnClickPendingIntent(R.id.notiprev, prevpendingIntent);
		try{
		if(mp.isPlaying()){
			remoteViews.setImageViewResource(R.id.notiplaypause, R.drawable.noti_pause);
		}else{
			remoteViews.setImageViewResource(R.id.notiplaypause, R.drawable.noti_play);
		}}catch (Exception e) {
			
		}
		remoteViews.setOnClickPendingIntent(R.id.notiplaypause, playpausependingIntent);
		remoteViews.setOnClickPendingIntent(R.id.notinext, nextpendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.crossnoti, closependingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imagenotileft, openapppendingIntent);
	}

	/**
	 * Obtained in onCreate; used by every method that posts or cancels the notification.
	 */
	NotificationManager notificationmanager;
	/*
	 * Notifications information stuff
	 */

	public boolean notificationExists() {
		return notificationExists;
	}

	/**
	 * Acts only when isServiceRunning reports this service. Trace: ringing while playing pauses
	 * and sets wasPlaying and isCalling; answering (OFFHOOK) keeps them because the player is
	 * paused; hanging up (IDLE) resumes. An outgoing call sets wasPlaying but not isCalling, so
	 * IDLE does not resume.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber){
		if(isServiceRunning(getApplicationContext(), "com.prividex.music.equalizer.PlaySongService"))
	    switch(state){
	        case TelephonyManager.CALL_STATE_IDLE:
	        	Log.d("DEBUG", "IDLE");
	        	if (wasPlaying && isCalling) {
				
				onPlay();
				setpauseorplay(true);
				isCalling = false;}
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	Log.d("DEBUG", "OFFHOOK");
	        	try {
				
					if(mp.isPlaying()){
						wasPlaying=true;
						setpauseorplay(false);
						OnPause();
						
					}	else if(!isCalling){
						// An answered ringing call keeps wasPlaying from RINGING.
						wasPlaying=false;	
					}
				} catch (Exception e) {
				}
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	Log.d("DEBUG", "RINGING");
	        	try {
					if(mp.isPlaying()){
						wasPlaying=true;
						OnPause();
						setpauseorplay(false);
						isCalling=true;
					}	else{
						wasPlaying=false;	
					}
				} catch (Exception e) {
				}
	            break;
	    }
	}
	}

	/**
	 * With a notification present, this just resumes the player. Otherwise it loads the saved or
	 * first song and prepares it, and onPrepared calls back here, now taking the resume branch.
	 * The equalizer settings are reapplied on every call, and any failure there is ignored.
	 */
	@Override
	public void onPlay() {
		
		
		if(notificationExists()){
			Log.i("decstroy", "oplay serviced if  isprepared notiexists"+notificationExists());
			mp.start();
			setpauseorplay(true);
			onpauseMedia(true);
			
		}
		else{
			Log.i("decstroy", "oplay serviced else  isprepared "+sharedread.getString(CURRENT_SONG_PATH, null));
			
			Song firstItem=getOnlyFirstItem("playlistname","playlist_all_songs");
			String firstSong=firstItem!=null?firstItem.getSongpath():null;
			String song=sharedread.getString(CURRENT_SONG_PATH, null);			
			// Fallback order for the path: saved CURRENT_SONG_PATH, then the first
			// "playlist_all_songs" row by name, then an empty string.
			if(song==null){
				songpath=firstSong;
				if(firstSong==null){
				songpath="";}
				
			}
			else{
			songpath=song;
			
			}
					
			
			try {
				Log.i("service", "insidetry ");
				mp.reset();


				mp.setOnCompletionListener(this);
				mp.setOnPreparedListener(listener);
				mp.setDataSource(songpath);
				mp.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			currentIcon = setCurrentBitmap(songpath);
			customNotification();
		}
		
		   try{
		setAudioEffect();}catch (Exception e) {
			}
	}

	/**
	 * Runs only when "equalizer_state" is true and eq exists; otherwise it leaves the equalizer
	 * unchanged. With no saved preset_type, the custom test reads 0, which never equals
	 * numberOfPresets+2. The else branch then reads its default of 2 and selects device preset 0.
	 */
	public void setAudioEffect() {
			
		if(sharedread.getBoolean("equalizer_state", false)==true&&eq!=null){
			
				eq.setEnabled(true);
				
				// The preset_type values work like this. numberOfPresets+2 means custom, which
				// gives band N its own bar's saved seek(N+1)_progress less 1500, as the band bars
				// set it. 0 sets every band to 1500 and 1 sets every band to 0. Any other n of 2
				// or more selects device preset n-2. The
				// custom test must come first, since its value is also 2 or more and would
				// otherwise map to preset numberOfPresets. For example, with 10 presets, 12 is
				// custom and 5 is preset 3. Band levels are in millibels, and five bands are
				// assumed.
				if(sharedread.getInt("preset_type", 0)==eq.getNumberOfPresets()+2){
					eq.setBandLevel((short)0, (short)(sharedread.getInt("seek1_progress",1500)-1500));
					eq.setBandLevel((short)1, (short)(sharedread.getInt("seek2_progress",1500)-1500));
					eq.setBandLevel((short)2, (short)(sharedread.getInt("seek3_progress",1500)-1500));
					eq.setBandLevel((short)3, (short)(sharedread.getInt("seek4_progress",1500)-1500));
					eq.setBandLevel((short)4, (short)(sharedread.getInt("seek5_progress",1500)-1500));
					
				}
				else{				
		Log.i("preset", "set prese is  not custom " + (sharedread.getInt("preset_type", 2) - 2));
							if((sharedread.getInt("preset_type", 2)>1))
				eq.usePreset((short)(sharedread.getInt("preset_type", 2) - 2));
							else{
							if(sharedread.getInt("preset_type",2)==0){
								eq.setBandLevel((short)0, (short)1500);
								eq.setBandLevel((short)1, (short)1500);
								eq.setBandLevel((short)2, (short)1500);
								eq.setBandLevel((short)3, (short)1500);
								eq.setBandLevel((short)4, (short)1500);
							}
							if(sharedread.getInt("preset_type",2)==1){
								eq.setBandLevel((short)0, (short)0);
								eq.setBandLevel((short)1, (short)0);
								eq.setBandLevel((short)2, (short)0);
								eq.setBandLevel((short)3, (short)0);
								eq.setBandLevel((short)4, (short)0);
								}
							}
				}
		
		}
}

	/**
	 * Pauses, switches the notification icon to play, and broadcasts the paused state.
	 */
	@Override
	public void OnPause() {
		mp.pause();
		setpauseorplay(false);
		onpauseMedia(false);
	}
	/**
	 * Called before a toggle, so it draws the icon for the state that is about to change: the play
	 * icon while still playing. It then reposts the notification. Any exception, such as
	 * remoteViews still being null, is swallowed.
	 */
	void updateNoti() {
		try {
		if(mp.isPlaying()){			
			remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_play);
		}else{
			remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_pause);
		}
	} catch (Exception e) {}
		try{
		// have the song defined
		if(currentIcon!=null)
		remoteViews.setImageViewBitmap(R.id.imagenotileft, currentIcon);
		else
			remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.default_cover);
			
		 String songOnRemote=songname;
		 if (songname.length() > 15) {

			songOnRemote = songname.substring(0, 13) + "...";
		}
		    remoteViews.setTextViewText(R.id.songtitle, songOnRemote);

		notificationmanager.notify(NOTIFICATION_ID, builder.build());
		}catch(Exception e){}
	}

	/**
	 * Shows the combined play/pause icon. There is no try here, so remoteViews must already exist.
	 */
	void updateNotification() {
		if(currentIcon!=null)
		remoteViews.setImageViewBitmap(R.id.imagenotileft, currentIcon);
		else
			remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.default_cover);
		 String songOnRemote=songname;
		 if (songname.length() > 15) {

			songOnRemote = songname.substring(0, 13) + "...";
		}
		    remoteViews.setTextViewText(R.id.songtitle, songOnRemote);
		    remoteViews.setImageViewResource(R.id.notiplaypause, R.drawable.noti_play_pause);
		    notificationmanager.notify(NOTIFICATION_ID, builder.build());

	}
	/**
	 * Shows the pause icon while playing and the play icon while paused. Does nothing until
	 * customNotification has created remoteViews.
	 */
	public void setpauseorplay(boolean playing) {
		if(remoteViews!=null){
		if (playing) {			
			remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_pause);
			 notificationmanager.notify(NOTIFICATION_ID, builder.build());			
		}else{
			remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_play);
		    notificationmanager.notify(NOTIFICATION_ID, builder.build());
		}
		}
	}

	/**
	 * A missing extra defaults to 5, which matches no MEDIA_ACTION_* code, so the default case
	 * ignores it.
	 */
	public class NotificationListener extends BroadcastReceiver {
		   

		    @Override
		    public void onReceive(Context context, Intent intent) {
            
		        if(intent.getAction().equals(MEDIA_ACTION)){
		            Bundle extras=intent.getExtras();
		            Log.d("TAG", " action ,extra is "+extras.getInt(MEDIA_GET_EXTRA,5));
		            switch(extras.getInt(MEDIA_GET_EXTRA,5)){
		                case MEDIA_ACTION_PREV:
		                	 // Sets the full, untruncated title before switching songs; playSong
		                	 // then rebuilds the views through customNotification.
		                	 remoteViews.setTextViewText(R.id.songtitle, songname);
		                    Log.d("TAG", "prevbutton");
		                    prevSong();
		                    break;
		                case MEDIA_ACTION_NEXT:
		                	 remoteViews.setTextViewText(R.id.songtitle, songname);
		                	 Log.i("onplay", "onnext from onstartcommand noti ");
		                    nextSong();
		                    break;
		                case MEDIA_ACTION_PLAYPAUSE:
        	                  try {
								if(mp.isPlaying()){
									Log.i("ser", "playing");
									remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_play);
									 notificationmanager.notify(NOTIFICATION_ID, builder.build());
									mp.pause();
									onpauseMedia(false);
								}
								else{
									Log.i("ser", "pause");
									remoteViews.setImageViewResource(R.id.notiplaypause,R.drawable.noti_pause);
									 notificationmanager.notify(NOTIFICATION_ID, builder.build());
										onPlay();
								}
							} catch (Exception e) {
								}
                    
		                    
		                    break;
		                    
		                    
		                    
		                // Releasing eq and clearing the two flags means a later onPlay would
		                // reload the saved song rather than resume.
		                case MEDIA_ACTION_CLOSE:
		                	Log.i("on", "oncancel");
		                	try {
							if(mp.isPlaying()){
	                			mp.stop();
	                		}
	                		am.cancel(pi);} catch (Exception e) {
							}
if (eq != null)
	eq.release();
	notificationExists=false;
	isPrepared=false;
		                closeApp();
		                break;
		                case MEDIA_ACTION_OPEN_APP:
		                	Intent minintent = new Intent(PlaySongService.this, Welcome.class);
		        			minintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(minintent);
		                break;
		                default:
		                    break;
		            }
		        }
		    }
		}

	/**
	 * Only logs the receivers that match the intent; it always returns false.
	 */
	public boolean isServiceRunning(Intent intent) {
		PackageManager pManager = getPackageManager();
		 List<ResolveInfo> activityList = pManager.queryBroadcastReceivers(intent, 0);
		 for(int j=0;j<activityList.size();j++){
			 Log.i("broad", "broadcast "+activityList.get(j).filter);
		 }
		
		return false;
	}

	/**
	 * True only when a running service with this class name has non-zero flags; a match with flags
	 * 0 counts as not found. The loop stops at the first name match.
	 */
	public boolean isServiceRunning(Context context,
			String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		boolean isServiceFound = false;

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(
					serviceClassName)) {
				
					if(runningServiceInfo.flags==0){
						
						Log.i("tick", "get service priority "+runningServiceInfo.flags);
						isServiceFound=false;
					}else{
					
					isServiceFound = true;
					}
					break;
				
			}
		}
		return isServiceFound;
	}

	/**
	 * Stops playback, the timer and the service, but unlike closeApp it neither cancels the
	 * notification nor broadcasts.
	 */
	public void cancelNotification() {
		Log.i("media ", "playsongservice canel");
		mp.stop();
		am.cancel(pi);
		Welcome.destroyApp();
		stopForeground(true);
		  stopSelf();
	}

  /**
   * Returns the live queue, so changes a caller makes show up in playback.
   */
  public List<Song> getCurrentPlayingSongs() {
	  return songsPathList;
}


	/**
	 * columnName goes into the SQL as given, and only the value's quotes are doubled; "Rock 'n'
	 * Roll" becomes "Rock ''n'' Roll".
	 */
	public List<Song> getNameItems(String columnName, String itemname) {
		String orderBy = "LOWER(songname)";
		List<Song> songs = new ArrayList<Song>();
		
		itemname=itemname.replace("'", "''");
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, columnName+" = '"+itemname+"'", null, null, null, orderBy);
		if(cursor != null && cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				Song song = cursorToSong(cursor);
				songs.add(song);
			
			}
		}
		cursor.close();
		Log.i("item ", "in databasen column "+columnName+" itenmname "+itemname+" songs "+songs.size() );
		return songs;
		}
	
	
	/**
	 * A null path gives a placeholder "No Song Selected" song. No match gives null, and several
	 * matches give the last one in name order.
	 */
	public Song getCurrentSong(String songpath) {
		String orderBy = "LOWER(songname)";
		Song song=null;
		if(songpath!=null){
		songpath=songpath.replace("'", "''");
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, "songpath ='"+songpath+"'", null, null, null, orderBy);
	    
		if(cursor != null && cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				
				song = cursorToSong(cursor);
			}
		}
		cursor.close();
		}else{
			song=new Song("No Song Selected", "", "", 0, "", "", "", 0, 0);
		}
		return song;
	}
	
	/**
	 * Returns the first match by lower-cased name, or null when none matches.
	 */
	Song getOnlyFirstItem(String columnName, String itemname) {
		String orderBy = "LOWER(songname)";
		Song song=null;
		itemname=itemname.replace("'", "''");
		Cursor cursor=database.query("table_for_new_media_player", new String[]{"*"}, columnName+" = '"+itemname+"'", null, null, null, orderBy);
		if(cursor != null && cursor.getCount()>0) {
			if(cursor.moveToFirst()){
				song = cursorToSong(cursor);
				Log.i("item ", "in databasen column "+columnName+" itenmname "+itemname+" songs "+song.getSongname() );
			}
			
		}
		if(cursor != null)
		cursor.close();
		return song;
		}

	 /**
	  * Skips to the next song on a shake only while playing and while "check_for_shake_toggle" is
	  * true.
	  */
	 ListenShake.OnShakeListener onShakeListener= new ListenShake.OnShakeListener() {
	        @Override
	        public void onShake() {
	        	Log.i("call", "shake event ");
	        	try {
	        		if(mp.isPlaying()){
	        	if(sharedread.getBoolean("check_for_shake_toggle", false)){
	        		Toast.makeText(getBaseContext(), "Playing next on shake", Toast.LENGTH_SHORT).show();
	        	Log.i("on", "on shake next");
				nextSong();}}
				    
				} catch (Exception e) {
				}
			}
	    };


}
