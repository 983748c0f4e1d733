package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the page of the "url" argument, with the title of the "resTitleId" argument.
 */
public class WebViewFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(getString(getArguments().getInt("resTitleId")));
		WebView webView = new WebView(getActivity());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
