package com.welvivik.hybrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * The app's WebView: JavaScript on, an injected agent object ({@link #addMobileAgentObject}), page events to an
 * {@link IXWebViewListener} (also when the owner sets its own WebViewClient, which still gets its calls),
 * {@code <input type=file>} handed to a {@link TakePhotoListener}, and {@link #invokeJsScript} to run page script.
 */
public class XWebView extends WebView {

    /**
     * Gets the chooser (album, with the camera as an extra choice) for a file input of the page; the owner starts
     * it and gives the picked Uri, or imageUri for a photo taken, to the callback.
     */
    public interface TakePhotoListener {
        void takePhoto(Intent chooserIntent, ValueCallback<Uri> mUploadMessage, ValueCallback<Uri[]> mUploadCallbackAboveL, Uri imageUri);
    }

    private IXWebViewListener webViewListener;
    private TakePhotoListener takePhotoListener;
    private WebViewClient ownerClient;
    private ProgressBar progressBar;

    public XWebView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Context context, AttributeSet attrs, boolean showProgressBar) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        if (showProgressBar) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            int height = (int) (3 * context.getResources().getDisplayMetrics().density);
            addView(progressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        }
        super.setWebViewClient(new XWebViewClient());
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Injects the agent as window.&lt;name&gt;.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addMobileAgentObject(BaseMobileAgent agent, String name) {
        agent.attach(this);
        addJavascriptInterface(agent, name);
    }

    public void setWebViewListerner(IXWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    /**
     * The owner's client gets its calls after the listener is told.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        ownerClient = client;
    }

    /**
     * Runs a script in the page (on the main thread).
     */
    public void invokeJsScript(String script) {
        invokeJsScript(script, null);
    }

    public void invokeJsScript(final String script, final ValueCallback<String> resultCallback) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, resultCallback);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            post(run);
        }
    }

    private class XWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return ownerClient != null && ownerClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webViewListener != null) webViewListener.onPageStarted(url);
            if (ownerClient != null) ownerClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webViewListener != null) webViewListener.onPageFinished(url);
            if (ownerClient != null) ownerClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (webViewListener != null) webViewListener.onReceiveError(errorCode, description, failingUrl);
            if (ownerClient != null) ownerClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Shows the load progress, passes the page title on and handles file inputs. Subclass it with
     * {@code xWebView.new WebChromeClient(){...}} to keep these.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (webViewListener != null) webViewListener.onReceiveTitle(title);
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (takePhotoListener == null) {
                return false;
            }
            Intent album = new Intent(Intent.ACTION_GET_CONTENT);
            album.addCategory(Intent.CATEGORY_OPENABLE);
            album.setType("image/*");
            Intent chooser = Intent.createChooser(album, "选择图片");
            Uri imageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (imageUri != null) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
            takePhotoListener.takePhoto(chooser, null, filePathCallback, imageUri);
            return true;
        }
    }
}
