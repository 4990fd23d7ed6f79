/*
 * Shows the playlist screen: a three-column grid of playlist tiles, each with up to four song
 * images, above a mini player with seek bar, times, play/pause, next, previous and a cover image.
 * onCreate collects playlist names: three fixed entries first, then names read from the host
 * activity's songDataSource. onCreateView turns each name into a Row in objects, keeps up to four
 * song paths per name in bitmaps, and numbers the tiles in viewPosition. GridViewAdapter shows
 * only the indexes listed in its own adapterViewPosition, which changeSongsList narrows by prefix
 * and emptyEditText restores. refreshLayout syncs the mini player with the host's pservice, while
 * a Handler runnable moves the seek bar once a second between updateSeek and stopSeek.
 */
package com.music.flip.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Row;
import com.prividex.music.equalizer.Song;
import com.prividex.music.equalizer.Welcome;
import com.music.flip.interfaces.SongChangeListener;
import com.music.flip.subfragments.PlayListSubFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * onScrollStateChanged keeps the scroll direction and fling state that the adapter passes to every
 * image load, and the SongChangeListener callbacks keep the mini player in step with playback.
 */
public class PlaylistFragment extends CustomFragment implements AbsListView.OnScrollListener, SongChangeListener {

    public static final String FRAGMENT_TO_SELECT_SONGS = "fragments_to_select_songs";

    /**
     * Built in onCreateView. The broadcast receiver, the filter methods and the click handlers all
     * work through it, so they rely on the view having been created.
     */
    GridViewAdapter gridAdapter;
    GridView gridview;

    /**
     * One Row per tile. The adapter holds this same list, so index i here, in playlistName and in
     * bitmaps (by name) refers to the same playlist.
     */
    ArrayList<Row> objects;
    ImageButton nextPlay;
    ImageButton previousPlay;
    public TextView timeFilled;
    public TextView timeCompleted;
    SharedPreferences.Editor editor;
    SongsFragment songsfragment_to_choose;

    /**
     * True only while the grid is in a fling. It is handed to each loadBitmap call.
     */
    boolean mIsScrolling;
    SharedPreferences sharedread;
    public PlayListSubFragment itemFragment;
    RelativeLayout topRelative;
    CustomImageView imageCoverPage;
    public TextView playingSongName;
    /**
     * Set by the seek bar's touch listener and cleared once onProgressChanged has seeked, so only
     * a change that follows a touch moves playback.
     */
    public boolean seekTouch;
    public SeekBar musicSeekBar;
    ToggleButton playPause;
    /**
     * Every tile index in order (0, 1, 2, ...). It stays unfiltered and is the source
     * emptyEditText copies back into the adapter.
     */
    List<Integer> viewPosition;
    List<String> playlistName;
    List<Song> songFileList;
    /**
     * Playlist name to at most four song paths for the tile's images. HashMap.put replaces, so two
     * playlists with the same name share one entry.
     */
    HashMap<String, List<String>> bitmaps;
    List<String> fourbitmap;
    Context context;
    /**
     * Label text size: 14 dp converted to pixels, in onCreate.
     */
    int pixels;
    static boolean viewForNewPlaylist;
    int width;
    int height;
    /**
     * Set by onScrollStateChanged. It stays unchanged when the first visible position does not
     * move.
     */
    private boolean mIsScrollingUp;

    /**
     * First visible grid position at the previous scroll-state change. It is compared with the
     * current one to get the direction.
     */
    private int mLastFirstVisibleItem;
    /**
     * Appends the playlist named by the "playlist_name" extra as a new tile. The Row goes into
     * gridAdapter.objects, which is the same list as objects, and the name goes into playlistName,
     * so both grow together.
     */
    private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {

            String ListName = intent.getStringExtra("playlist_name");
            Row object = new Row();
            object.mText = ListName;
            playlistName.add(object.mText);
            gridAdapter.objects.add(object);

            List<String> fourbitmap = new ArrayList<String>();
            List<Song> songlist = ((Welcome) PlaylistFragment.this.context).songDataSource.getNameItems(
                    "playlistname", ListName);
            // Takes at most the first four songs. An index past the end of the list throws and is
            // swallowed, so a two-song playlist stores two paths. A null list stores none.
            for (int i = 0; i < 4; i++) {
                try {
                    fourbitmap.add(songlist.get(i).getSongpath());
                } catch (Exception e) {

                }
            }
            bitmaps.put(ListName, fourbitmap);
            Log.i("tick", "size before"+gridAdapter.adapterViewPosition.size());
            // The new tile's index is the one its row just received in objects, also while the
            // grid is filtered.
            gridAdapter.adapterViewPosition.add(gridAdapter.objects.size() - 1);
            // viewPosition gets the index too, so clearing the search filter still shows the new
            // tile.
            viewPosition.add(gridAdapter.objects.size() - 1);
            Log.i("tick", "size after "+ gridAdapter.adapterViewPosition.size()+" "+String.valueOf(gridAdapter.adapterViewPosition.get(gridAdapter.adapterViewPosition.size() - 1)));
            gridAdapter.notifyDataSetChanged();
        }
    };
    Welcome activity;

    /**
     * Advances the seek bar by one unit per tick. Progress is in seconds because refreshLayout
     * sets max to the duration divided by 1000.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            musicSeekBar.setProgress(musicSeekBar.getProgress() + 1);
            musicSeekBar.postInvalidate();
            String time;


            // Progress 125 gives 125000 ms, which is 2 minutes, and 125 - 120 = 5 seconds, so the
            // text is "2 : 5". Minutes and seconds are not zero-padded.
            time = String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000),
                    TimeUnit.MILLISECONDS.toSeconds(musicSeekBar.getProgress() * 1000) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(musicSeekBar.getProgress() * 1000))

            );
            timeFilled.setText(time);
            // Each tick schedules the next one, so the chain runs until stopSeek removes the
            // pending post.
            handler.postDelayed(run, 1000);

        }
    };
    /**
     * Both constructors create this. onCreate takes activity from the hosting activity, so a
     * fragment the system re-creates through the no-argument constructor has it too.
     */
    Handler handler;

    /**
     * The activity field is filled in later by onCreate.
     */
    public PlaylistFragment() {
        handler = new Handler();
    }

    public PlaylistFragment(Welcome activity) {
        this.activity = activity;
        handler = new Handler();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "setting" preferences are read privately, and the editor is taken from the same
        // file.
        sharedread = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sharedread.edit();
        context = getActivity();
        activity = (Welcome) getActivity();
        songFileList = ((Welcome) context).getAllSongsFromDevice();
        bitmaps = new HashMap<String, List<String>>();

        List<Song> playlistsongs = ((Welcome) context).songDataSource.getAllSongs();
        playlistName = new ArrayList<String>();

        // The three fixed lists must stay at indexes 0 to 2. onCreateView and the tile click
        // handler choose their song source by index and treat every index from 3 up as a stored
        // playlist.
        playlistName.add("Recently Played");
        playlistName.add("Mostly Played");
        playlistName.add("Favourit Songs");
        for (int i = 0; i < playlistsongs.size(); i++) {
            // The all-songs playlist does not produce a tile.
            if (!playlistsongs.get(i).getPlaylistname().equals("playlist_all_songs")) {

                playlistName.add(playlistsongs.get(i).getPlaylistname());
            }
        }

        // Screen width in pixels. It sizes the cover (width / 4) and each tile's image block
        // (width / 3).
        width = ((Welcome) context).getWindowManager().getDefaultDisplay().getWidth();
        height = ((Welcome) context).getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float fpixels = metrics.density * 14;
        Log.i("media", " fpixels " + fpixels);
        // Rounded to the nearest pixel. At density 1.5, 14 * 1.5 + 0.5 = 21.5 becomes 21.
        pixels = (int) (14 * metrics.density + 0.5f);
        // Registered for local broadcasts with action "action" for the fragment's whole life.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateUIReceiver, new IntentFilter("action"));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUIReceiver);
        super.onDestroy();
    }


    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.playlist_fragment, container, false);
        gridview = (GridView) view.findViewById(R.id.gridview_for_playlist);
        topRelative = (RelativeLayout) view.findViewById(R.id.top_relative);
        ImageButton createNewPlaylist = (ImageButton) view.findViewById(R.id.addnew_playlist);
        imageCoverPage = (CustomImageView) view.findViewById(R.id.imageview_for_cover_page);
        playPause = (ToggleButton) view.findViewById(R.id.playpause);
        // objects is filled in the same order as playlistName, so tile x stands for
        // playlistName.get(x).
        objects = new ArrayList<Row>(playlistName.size());
        viewPosition = new ArrayList<Integer>();

        for (int x = 0; x < playlistName.size(); x++) {
            Row object = new Row();
            object.mText = playlistName.get(x);

            fourbitmap = new ArrayList<String>();
            // Stored playlists are read by their name. The three fixed entries below each come
            // from their own query.
            if (x >= 3) {
                List<Song> songlist = ((Welcome) context).songDataSource.getNameItems(
                        "playlistname", playlistName.get(x));
                for (int i = 0; i < 4; i++) {
                    try {
                        fourbitmap.add(songlist.get(i).getSongpath());

                    } catch (Exception e) {

                    }
                }
                bitmaps.put(playlistName.get(x), fourbitmap);
            } else {
                List<Song> songlist = null;
                // x is 0, 1 or 2 in this branch, so one case always assigns songlist.
                switch (x) {
                    case 0:
                        songlist = ((Welcome) context).songDataSource.getRecentlyPlayed();
                        break;

                    case 1:
                        songlist = ((Welcome) context).songDataSource.getMostlyPlayedSong();
                        break;


                    case 2:
                        songlist = ((Welcome) context).songDataSource.getFavouriteSongs();
                        break;
                }
                // A list shorter than four throws on the missing index. The trace is printed and
                // the tile gets fewer paths. A null list gives none.
                for (int i = 0; i < 4; i++) {
                    try {
                        Log.i("temp", "when less and x is " + x + " name " + songlist.get(i).getSongname());

                        fourbitmap.add(songlist.get(i).getSongpath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bitmaps.put(playlistName.get(x), fourbitmap);
            }

            objects.add(object);
            // The starting index list is the identity mapping, so shown position equals index
            // until a filter or removal changes it.
            viewPosition.add(x);
        }

        // The adapter copies viewPosition into its own list but keeps objects itself, so filtering
        // leaves viewPosition intact while additions to objects reach the adapter.
        gridAdapter = new GridViewAdapter(context, objects, viewPosition);
        gridview.setAdapter(gridAdapter);

        createNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent
                        (context, SongSelection.class));
            }
        });

        // The square cover is a quarter of the screen width, for example 270 px on a 1080 px wide
        // screen, and it is centered vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 4, width / 4);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(10, 10, 0, 0);
        imageCoverPage.setLayoutParams(params);

        musicSeekBar = (SeekBar) view.findViewById(R.id.playing_music_seek_bar);
        musicSeekBar.setProgress(0);
        timeFilled = (TextView) view.findViewById(R.id.playing_music_current_time);
        timeCompleted = (TextView) view.findViewById(R.id.playing_music_end_time);
        playingSongName = (TextView) view.findViewById(R.id.playing_song_name);
        imageCoverPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the full-screen player becomes a toast.
                try {
                    ((Welcome) getActivity()).openFullScreenFragment();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Song is Not Playing", Toast.LENGTH_LONG).show();
                }
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles by the player's current state. Any exception, for example when
                    // pservice is still null, shows a toast instead.
                    if (((Welcome) PlaylistFragment.this.context).pservice.mp.isPlaying()) {
                        ((Welcome) PlaylistFragment.this.context).pservice.OnPause();

                    } else
                        ((Welcome) PlaylistFragment.this.context).pservice.onPlay();


                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Songs Not Available", Toast.LENGTH_LONG).show();

                }
            }
        });
        nextPlay = (ImageButton) view.findViewById(R.id.next);
        previousPlay = (ImageButton) view.findViewById(R.id.previos);

        nextPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    ((Welcome) PlaylistFragment.this.context).pservice.nextSong();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Songs Not Available", Toast.LENGTH_LONG).show();

                }
            }
        });
        previousPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Welcome) PlaylistFragment.this.context).pservice.prevSong();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Songs Not Available", Toast.LENGTH_LONG).show();

                }
            }
        });
        ImageButton settingMain = (ImageButton) view.findViewById(R.id.setting_from_main);
        settingMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Adds the settings fragment over the grid container instead of replacing it, with
                // a back-stack entry, so Back removes it.
                getFragmentManager().beginTransaction().add
                        (R.id.layout_gridview, ((Welcome) getActivity()).settingFragment, "setting_fragment_tag").addToBackStack(null).commit();
            }
        });
        ImageButton nowPlaying = (ImageButton) view.findViewById(R.id.now_playing);
        nowPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Welcome) getActivity()).openFullScreenFragment();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Song is Not Playing", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Brings the mini player in line with the playback state as soon as the views exist.
        refreshLayout(this);
        return view;
    }

    /**
     * Case-insensitive prefix filter on the tile labels. Only edittext is read; s, start, before
     * and count are not used. Typing "fa" keeps "Favourit Songs" and drops "Recently Played".
     */
    @Override
    public void changeSongsList(CharSequence s, int start, int before, int count, String edittext) {
        // Starting from an empty list means an empty edittext (length 0) matches every tile.
        gridAdapter.adapterViewPosition.clear();
        Log.i("check", "call for playlist");
        final int editlength = edittext.length();
        for (int i = 0; i < (objects.size()); i++) {
            // Labels shorter than the typed text are skipped, so subSequence never runs past the
            // end of a label.
            if (editlength <= objects.get(i).mText.length()) {
                if (edittext.equalsIgnoreCase((String) objects.get(i).mText.subSequence(0,
                        editlength))) {
                    // The entry added is the tile's index from viewPosition, not its shown
                    // position.
                    gridAdapter.adapterViewPosition.add(viewPosition.get(i));
                    gridAdapter.
                            notifyDataSetChanged();
                }
            }


            gridAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Drops the filter by copying the full index list back into the adapter.
     */
    @Override
    public void emptyEditText() {
        gridAdapter.adapterViewPosition.clear();
        for (int i = 0; i < objects.size(); i++) {
            gridAdapter.adapterViewPosition.add(viewPosition.get(i));
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Scans up to Integer.MAX_VALUE running services and returns true at the first one whose class
     * name equals the given name exactly.
     */
    public boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public GridViewAdapter getAdapter() {
        return gridAdapter;
    }

    /**
     * Only the grid's own scroll events count. A larger first visible position means scrolling
     * down and a smaller one means up.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == gridview.getId()) {
            final int currentFirstVisibleItem = gridview.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                mIsScrollingUp = false;
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                mIsScrollingUp = true;
            }

            mLastFirstVisibleItem = currentFirstVisibleItem;

            // A touch-driven scroll or idle sets mIsScrolling to false. Only a fling sets it to
            // true.
            if (scrollState == SCROLL_STATE_FLING) {
                mIsScrolling = true;
            } else {
                mIsScrolling = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Caches a tile's views so that a recycled row does not repeat the findViewById calls.
     */
    private static class ViewHolder {
        private TextView mTextView;
        private ImageView mImageView;
        private ImageView mImageView2;
        private ImageView mImageView3;
        private ImageView mImageView4;
        private LinearLayout mImageViewHolder;
        private LinearLayout parentView;
        private LinearLayout linearForMargin;

        private ViewHolder(View base) {
            mTextView = (TextView) base.findViewById(R.id.grid_item_label);
            mImageView = (ImageView) base.findViewById(R.id.grid_item_image1);
            mImageView2 = (ImageView) base.findViewById(R.id.grid_item_image2);
            mImageView3 = (ImageView) base.findViewById(R.id.grid_item_image3);
            mImageView4 = (ImageView) base.findViewById(R.id.grid_item_image4);
            mImageViewHolder = (LinearLayout) base.findViewById(R.id.image_view_holder);
            parentView = (LinearLayout) base.findViewById(R.id.grid_playlist_view);
            linearForMargin = (LinearLayout) base.findViewById(R.id.linear);


        }
    }

    /**
     * adapterViewPosition maps each shown position to an index in objects. getCount is its size,
     * so the grid shows only the indexes it holds, in that order.
     */
    public class GridViewAdapter extends CustomArrayAdapter {
        private Context context;
        List<Row> objects;
        List<Integer> adapterViewPosition;
        private LinearLayout.LayoutParams linearParams;
        LinearLayout.LayoutParams params;

        public GridViewAdapter(Context context, List<Row> objects, List<Integer> viewPosition) {
            super(context, R.layout.grid_view_item, objects);
            this.context = context;
            this.objects = objects;
            adapterViewPosition = new ArrayList<Integer>();
            // One shared square for every tile's image block: a third of the screen width, for
            // example 360 px at 1080 px.
            params = new LinearLayout.LayoutParams(width / 3, width / 3);
            for (int i = 0; i < viewPosition.size(); i++) {
                adapterViewPosition.add(viewPosition.get(i));
            }
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Example: entries [0, 2, 5] and position 1 give index 2. The row and name at index 2 are
         * removed, the entry becomes [0, 5], and the shift then gives [0, 4].
         */
        @Override
        public void removeElement(int position) {
            // position is the shown one; the playlist goes by its index in objects and
            // playlistName, which stay in step.
            int index = adapterViewPosition.get(position);
            objects.remove(index);
            playlistName.remove(index);
            // remove is given an Integer here, so it removes by value: the entry holding that
            // index. Later playlists moved down one, and so do their indexes.
            adapterViewPosition.remove(adapterViewPosition.get(position));
            for (int i = 0; i < adapterViewPosition.size(); i++) {
                if (adapterViewPosition.get(i) > index)
                    adapterViewPosition.set(i, adapterViewPosition.get(i) - 1);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            Log.d("check", "Count " + String.valueOf(adapterViewPosition.size()));

            // A recycled row keeps its ViewHolder in its tag. Only a new row is inflated.
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.grid_view_playlist_item, parent, false);
                holder = new ViewHolder(row);

                row.setTag(holder);


            } else {
                holder = (ViewHolder) row.getTag();
            }

            // The Row is looked up by its index, so a filtered grid still shows the right playlist
            // at each position.
            final Row rowObject = getItem(adapterViewPosition.get(position));

            // Column of the item in the three-column grid decides its margins
            int gridPosition;
            // The column comes from the shown position modulo 3, also while filtered. Position
            // 4 gives column 1 and position 5 gives column 2. The outer tiles drop their outside
            // margin.
            if (position == 0 || (position) % 3 == 0) {
                gridPosition = 0;
            } else if ((position - 1) == 0 || (position - 1) % 3 == 0) {
                gridPosition = 1;
            } else {
                gridPosition = 2;
            }
            // Each tile gets its own params.
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Column 0 has no left margin and column 2 has no right margin. Neighbouring tiles end
            // up 4 px apart, and the outer tiles sit against the grid's edges.
            switch (gridPosition) {
                case 0:
                    linearParams.setMargins(0, 2, 2, 2);
                    holder.linearForMargin.setLayoutParams(linearParams);
                    break;
                case 1:
                    linearParams.setMargins(2, 2, 2, 2);
                    holder.linearForMargin.setLayoutParams(linearParams);
                    break;
                case 2:
                    linearParams.setMargins(2, 2, 0, 2);
                    holder.linearForMargin.setLayoutParams(linearParams);
                    break;
            }
            holder.mTextView.setText(rowObject.mText);
            // pixels is already in pixels, so the size uses COMPLEX_UNIT_PX to avoid scaling it a
            // second time.
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);


            holder.mImageViewHolder.setLayoutParams(params);

            // Paths are looked up by the tile's label, which is the same key both onCreateView and
            // the broadcast receiver use for bitmaps.
            List<String> bitmapsPath = bitmaps.get(rowObject.mText);

            Log.i("cache", "key adapter" + String.valueOf(holder.mImageView2) + " 2 " + String.valueOf(holder.mImageView2) + " 3 " + String.valueOf(holder.mImageView3) + " position " + position);

            // Loads one image per stored path. An empty list matches no case, and no image is
            // loaded for that tile. A recycled tile's images are cleared first.
            holder.mImageView.setImageDrawable(null);
            holder.mImageView2.setImageDrawable(null);
            holder.mImageView3.setImageDrawable(null);
            holder.mImageView4.setImageDrawable(null);
            // Each case loads the first n paths into the first n image views in order. Views past
            // n stay empty after the clearing above.
            switch (bitmapsPath.size()) {

                case 1:

                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(0), holder.mImageView, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    break;
                case 2:
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(0), holder.mImageView, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(1), holder.mImageView2, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    break;
                case 3:
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(0), holder.mImageView, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(1), holder.mImageView2, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(2), holder.mImageView3, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    break;
                case 4:
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(0), holder.mImageView, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(1), holder.mImageView2, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(2), holder.mImageView3, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    ((Welcome) context).mCache.loadBitmap(PlaylistFragment.this, bitmapsPath.get(3), holder.mImageView4, mIsScrolling, PlaylistFragment.this.context, 1, !mIsScrollingUp, holder.parentView, position);
                    break;
            }

            // Each bind sets a new listener that captures this position, so a recycled row opens
            // the playlist it currently shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Map the shown position back to the playlist, the grid may be filtered
                    int index = adapterViewPosition.get(position);
                    if (index < 3) {
                        // The three fixed tiles get their song list handed to the sub-fragment.
                        // Stored playlists at index 3 and up pass only their name.
                        switch (index) {
                            case 0:
                                List<Song> songs = ((Welcome) context).songDataSource.getRecentlyPlayed();
                                itemFragment = new PlayListSubFragment(context, playlistName.get(index), songs);
                                break;
                            case 1:
                                songs = ((Welcome) context).songDataSource.getMostlyPlayedSong();
                                // Drops songs with a play count below 1. The i-- steps back after
                                // each removal so the song that shifted into slot i is checked
                                // too. With counts [0, 0, 3], both zeros go and [3] remains.
                                for (int i = 0; i < songs.size(); i++) {
                                    if (songs.get(i).getCount() < 1) {

                                        songs.remove(i);
                                        i--;

                                    }
                                }
                                itemFragment = new PlayListSubFragment(context, playlistName.get(index), songs);
                                break;
                            case 2:
                                songs = ((Welcome) context).songDataSource.getFavouriteSongs();
                                itemFragment = new PlayListSubFragment(context, playlistName.get(index), songs);
                                break;
                        }
                    } else {
                        Log.i("tag", "fav played " + ((Welcome) context).songDataSource.getSelectedSongs(PlaylistFragment.this.playlistName.get(index)));
                        // The sub-fragment replaces the grid container with a zoom-out animation
                        // and a back-stack entry, and it is kept in itemFragment so onResume can
                        // theme it.
                        itemFragment = new PlayListSubFragment(context, playlistName.get(index));
                    }
                    ((Welcome) context).getFragmentManager().beginTransaction().setCustomAnimations(R.anim.zoom_out, 0).replace(R.id.layout_gridview, itemFragment, "playlist_sub_fragment").addToBackStack(null).commit();

                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            row.invalidate();
            return row;
        }

        @Override
        public int getCount() {
            return adapterViewPosition.size();
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }
    }

    /**
     * stopSeek runs first so that a playing state restarts exactly one tick chain. Without
     * pservice only the listeners and cover are set. Every call installs new seek bar listeners in
     * place of the old ones.
     */
    private void refreshLayout(final PlaylistFragment fragment) {

        stopSeek();

        if (((Welcome) context).pservice != null) {

            playingSongName.setText(((Welcome) context).current_playing_song);

            // Max is the duration in whole seconds. A 215000 ms track gives max 215 and end time
            // "3 : 35".
            fragment.musicSeekBar.setMax(((Welcome) context).pservice.mp.getDuration() / 1000);

            String time;

            time = String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes(((Welcome) context).pservice.mp.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(((Welcome) context).pservice.mp.getDuration()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((Welcome) context).pservice.mp.getDuration()))

            );
            // Current position in seconds, the same unit that run and onProgressChanged use.
            fragment.musicSeekBar.setProgress(((Welcome) context).pservice.mp.getCurrentPosition() / 1000);
            // The end time is shown only once the service reports the track as prepared.
            if (activity.pservice != null) {
                if (activity.pservice.isPrepared) {
                    fragment.timeCompleted.setText(time);
                }
            }
            // Ticks run only while the player is playing. When paused, the bar stays where it was
            // set.
            if (((Welcome) context).pservice.mp.isPlaying()) {
                playPause.setChecked(true);
                fragment.updateSeek();

            } else {
                playPause.setChecked(false);
            }
        }
        // Returning false lets the seek bar still handle the touch. The listener only marks that a
        // change is expected from the user.
        fragment.musicSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("seek", "seekbar clicked");
                fragment.seekTouch = true;
                return false;
            }
        });
        fragment.musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks to progress * 1000 ms only after a touch and while playing. Changes made by
            // run come with seekTouch false, so ticks never seek.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (fragment.seekTouch && ((Welcome) context).pservice != null && ((Welcome) context).pservice.mp.isPlaying()) {

                        ((Welcome) context).pservice.mp.seekTo(progress * 1000);
                        fragment.seekTouch = false;

                    }


                } catch (Exception e) {
                }
            }

        });
        try {

            // Shows the activity's current cover. Any exception is ignored, and the cover stays as
            // it was.
            imageCoverPage.setImageBitmap(((Welcome) getActivity()).cover);
        } catch (Exception e) {
        }
    }

    /**
     * Each call starts one more tick chain unless stopSeek ran before it, which is why
     * refreshLayout begins with stopSeek.
     */
    public void updateSeek() {
        handler.postDelayed(run, 1000);
    }

    public void stopSeek() {
        // Removes every pending post of run from this handler, ending the chain.
        handler.removeCallbacks(run);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while the fragment is not in the foreground. onResume restarts it through
        // refreshLayout.
        stopSeek();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme color is stored as a color resource id under "current_theme" in the activity's
        // preferences, with theme_1 as the default.
        topRelative.setBackgroundColor(getResources().getColor(((Welcome) getActivity()).sharedread.getInt("current_theme", R.color.theme_1)));
        ((Welcome) getActivity()).changeThemeOfMiniNext(nextPlay);
        ((Welcome) getActivity()).changeThemeOfMiniPlayPause(playPause);
        ((Welcome) getActivity()).changeThemeOfMiniPrev(previousPlay);
        ((Welcome) getActivity()).changeThemeOfSeekBar(musicSeekBar);
        ((Welcome) getActivity()).changeThemeOfTextView(playingSongName);
        ((Welcome) getActivity()).changeThemeOfTextView(timeCompleted);
        ((Welcome) getActivity()).changeThemeOfTextView(timeFilled);
        // itemFragment is null until a tile has been clicked.
        if (itemFragment != null) {
            ((Welcome) getActivity()).changeThemeOfRelative(itemFragment.topRelative);
            ((Welcome) getActivity()).changeThemeOfRelative(itemFragment.seperater);
        }

        // Resyncs the mini player after the pause, since the song or its position may have
        // changed.
        refreshLayout(this);


    }

    /**
     * Redraws name, duration, position and play state for the new song.
     */
    @Override
    public void onSongChange() {
        refreshLayout(this);
    }

    /**
     * playPause is null until onCreateView runs. Before that, only the superclass handles the
     * change.
     */
    @Override
    public void pauseStateChanged(boolean play) {

        super.pauseStateChanged(play);

        if (playPause != null) {
            if (play) {

                playPause.setChecked(true);
                // A tick already pending is removed first, so one chain runs.
                stopSeek();
                updateSeek();

            } else {
                playPause.setChecked(false);
                // Same effect as stopSeek: the seek bar stays where it is while paused.
                handler.removeCallbacks(run);
            }


        }


    }
}
