/*
 * Init creates the WebView once and fills the container with it. setUrl loads pages into it, and
 * does nothing before Init.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatra.mobile.amp.runtime.ContainerView;

/**
 * A window that shows a web page (CreateWindow type 4).
 */
public class AMWebView extends ContainerView {
	private WebView mWebView = null;

	public AMWebView(Activity activity) {
		super(activity);
	}

	public void Init(Activity activity) {
		// Repeated Init calls keep the first WebView, so the container never holds two.
		if (mWebView == null) {
			mWebView = new WebView(activity);
			// Links open in this window, not in another app.
			mWebView.setWebViewClient(new WebViewClient());
			// Fills the window in both directions.
			addView(mWebView, new ContainerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		}
	}

	public void setUrl(String url) {
		if (mWebView != null)
			mWebView.loadUrl(url);
	}
}
