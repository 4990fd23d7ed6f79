// Stand-in for the flip view library's UI helper (com.aphidmobile.utils.UI), which no registry here serves.
package com.aphidmobile.utils;

import android.view.View;

public class UI {

	/**
	 * parent.findViewById(id), typed as the caller needs.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
