/*
 * Wraps a WebView in its own FrameLayout next to a hidden container for full-screen video. When
 * the page asks for full screen, the chrome client moves the video view into the container and
 * hides the WebView; hideCustomView reverses this and tells the page through the saved callback.
 * Callers must add getLayout() to their view tree rather than this view, because this view already
 * has the layout as its parent.
 */
package com.prisanix.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView that plays HTML5 video: its layout holds the page and, while a video is in full
 * screen, the video's view on top of it.
 */
public class HTML5WebView extends WebView {
    private final FrameLayout mLayout;
    private final FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        mLayout = new FrameLayout(context);
        mCustomViewContainer = new FrameLayout(context);
        // Starts hidden, so only the page shows until a video goes full screen.
        mCustomViewContainer.setVisibility(GONE);
        mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the FrameLayout draws it above the WebView.
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this view rather than being handed to
        // another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(VISIBLE);
                HTML5WebView.this.setVisibility(GONE);
            }

            @Override
            public void onHideCustomView() {
                // Shares the exit path with callers, so leaving full screen from the page or from
                // the app does the same steps.
                hideCustomView();
            }
        });
    }

    public View getLayout() {
        return mLayout;
    }

    /**
     * True only between onShowCustomView and hideCustomView.
     */
    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        // Returns early when no video is full screen, so repeated calls do nothing.
        if (mCustomView == null) return;
        mCustomViewContainer.removeView(mCustomView);
        mCustomViewContainer.setVisibility(GONE);
        mCustomView = null;
        setVisibility(VISIBLE);
        // The page is told last, after the WebView is visible again.
        if (mCustomViewCallback != null) mCustomViewCallback.onCustomViewHidden();
    }
}
