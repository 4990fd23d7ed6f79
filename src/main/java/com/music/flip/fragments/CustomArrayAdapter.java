/*
 * ArrayAdapter of Row items with a removeElement hook that does nothing here; subclasses override
 * it to drop a shown item.
 */
package com.music.flip.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.prividex.music.equalizer.Row;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<Row> {

	public CustomArrayAdapter(Context context, int textViewResourceId,
			List<Row> objects) {
		super(context, textViewResourceId, objects);
		
	}

	public void removeElement(int position){
		
	}
}
