package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** One WebView with JavaScript on, which tells its listener when a page has finished loading. */
public class HtmlViewWrapper {

    public interface IOnInitFinishedListener {
        void onInitFinished();
    }

    private final WebView mWebView;
    private IOnInitFinishedListener mInitListener;
    private String mLink;
    /** Makes the next `loadHtml` load its link even when it is the one already loaded. */
    boolean mReloadLink;

    public HtmlViewWrapper(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mInitListener != null) {
                    mInitListener.onInitFinished();
                }
            }
        });
    }

    public void setSdkInitListener(IOnInitFinishedListener listener) {
        mInitListener = listener;
    }

    public void loadHtml(String link) {
        if (mReloadLink || !link.equals(mLink)) {
            mReloadLink = false;
            mLink = link;
            mWebView.loadUrl(link);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }
}
