/*
 * Handles navigation and load state for an RSSContentFragment's WebView. Page start and finish set
 * the fragment's pageLoading flag before calling its matching callback. shouldOverrideUrlLoading
 * returns true on every path, so each URL is either handed to an activity or loaded explicitly
 * with loadUrl.
 */
package com.mivorio.dev86290.app221307;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RssWebViewClient extends WebViewClient {
    final RSSContentFragment fragment;

    private RssWebViewClient(RSSContentFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored.
     */
    RssWebViewClient(RSSContentFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.fragment.pageLoading = false;
        this.fragment.onPageLoadFinished();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.fragment.pageLoading = true;
        this.fragment.onPageLoadStarted();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            // If starting the dialer fails, the tel: URL is loaded in the WebView instead.
            try {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception ex) {
                view.loadUrl(url);
            }

            return true;
        } else if (!url.startsWith("mailto:") && !url.startsWith("geo:") && !url.startsWith("market://")) {
            boolean clickEvent;

            // Hit-test type 0, unknown, counts as not a tap, and the URL loads in place.
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                clickEvent = type != 0;
            } else {
                clickEvent = false;
            }

            if (!clickEvent) {
                view.loadUrl(url);
            } else {
                try {
                    // Tapped URLs that are not asset URLs open through IntentLauncher.openUrl;
                    // asset URLs, ActivityNotFoundException or any other exception load in place.
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            IntentLauncher.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                }

                return true;
            }

            return true;
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception ex) {
                view.loadUrl(url);
            }

            return true;
        }
    }
}
