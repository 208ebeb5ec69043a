/*
 * Shows the HTML passed to newInstance in a WebView with JavaScript on. newInstance stores the
 * string in the fragment's arguments, and onCreateView reads it back from there when the view is
 * built.
 */
package com.obtator.hybrazil.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Maps tab: shows the map embed HTML (R.string.html_google_maps) in a WebView.
 */
public class GoogleMaps extends Fragment {

	public static GoogleMaps newInstance(String html) {
		GoogleMaps fragment = new GoogleMaps();
		Bundle bundle = new Bundle();
		bundle.putString("html", html);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The WebView is built in code rather than inflated, and it is itself the fragment's root
		// view, which FindUsTest casts back to WebView.
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, getArguments().getString("html"), "text/html", "utf-8", null);
		return webView;
	}
}
