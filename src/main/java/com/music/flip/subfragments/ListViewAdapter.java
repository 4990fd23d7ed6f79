/*
 * Binds each Song in the list to one row showing its name and its length in minutes and seconds.
 */
package com.music.flip.subfragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prividex.music.equalizer.R;
import com.prividex.music.equalizer.Song;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListViewAdapter extends ArrayAdapter<Song>
{

	/**
	 * Kept for looking up the layout inflater when no recycled row exists.
	 */
	Context context;

	public ListViewAdapter(Context context, int textViewResourceId,
			List<Song> objects)
	{
		super(context, textViewResourceId, objects);

		this.context = context;

	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{

		View row = convertView;
		// Only a missing recycled row is inflated; a recycled one already holds the title and
		// length views, so the lookups below work either way.
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater
					.inflate(R.layout.list_view_subfragment_item, parent, false);
		}
		TextView title = (TextView) row.findViewById(R.id.title);		
		TextView songTimeLength = (TextView) row
				.findViewById(R.id.song_time_length);

		// Seconds are total seconds minus whole minutes: 125000 ms gives 2 minutes and 125 − 120 =
		// 5 seconds, shown as "2 : 5" without zero padding.
		Song rowObject = getItem(position);

		title.setText(rowObject.getSongname());
		// duration shown as "minutes : seconds"
		songTimeLength.setText(String.format(
				"%d : %d",
				TimeUnit.MILLISECONDS.toMinutes(rowObject.getDuration()),
				TimeUnit.MILLISECONDS.toSeconds(rowObject.getDuration())
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(rowObject.getDuration()))));

		return row;

	}



}
