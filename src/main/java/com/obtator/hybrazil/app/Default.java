package com.obtator.hybrazil.app;

import android.support.v4.app.Fragment;

/**
 * Page for a pager position that has no section of its own. It shows nothing.
 */
public class Default extends Fragment {

	public static Default newInstance() {
		return new Default();
	}
}
