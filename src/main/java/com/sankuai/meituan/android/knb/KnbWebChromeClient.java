/*
 * Routes JavaScript prompt, file-chooser and console events from a WebView. Bridge prompts go to
 * the base client, and the other events go to an optional callback delegate. A prompt that neither
 * takes is shown as a native dialog with a text field, and its JsPromptResult is settled by
 * confirm or cancel on every path, so the page's prompt call returns. Without a delegate, file
 * choosing is declined and console messages go to the base class.
 */
package com.sankuai.meituan.android.knb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.titans.client.BaseWebChromeClient;
import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.client.ChromeClientCallback;

class KnbWebChromeClient extends BaseWebChromeClient {
    static {
        com.meituan.android.paladin.b.a("cdb5e54dcfac95cd71e527183227ee42");
    }

    private WebView webView;
    private ChromeClientCallback delegate;

    KnbWebChromeClient(JsHost host) {
        super(host);
    }

    KnbWebChromeClient(JsHost host, ChromeClientCallback delegate) {
        this(host);
        this.delegate = delegate;
    }

    @Override
    public boolean onJsPrompt(WebView view, String s, final String s1, String s2, final JsPromptResult
            jsPromptResult) {
        if (s1.startsWith("js://_")) {
            return super.onJsPrompt(view, s, s1, s2, jsPromptResult);
        }
        return showPromptDialog(view, s, s1, s2, jsPromptResult);
    }

    private boolean showPromptDialog(WebView view, String url, String message, String defaultValue,
            final JsPromptResult jsPromptResult) {
        // A delegate that returns true is taken to have used the prompt, and confirm() is then
        // called here with no value.
        if (handlePrompt(view, url, message, defaultValue, jsPromptResult)) {
            jsPromptResult.confirm();
            return true;
        }

        try {
            // A dialog needs a live activity. If the host is not active, the prompt is cancelled
            // at once.
            if (jsHost.isActivated()) {
                final EditText et = new EditText(view.getContext());
                et.setText(defaultValue);
                // Back presses and outside touches cannot dismiss the dialog, so the result is
                // settled only by OK, which passes the edited text, or by Cancel.
                new AlertDialog.Builder(jsHost.getActivity())
                        .setTitle(R.string.dialog_title_tips)
                        .setMessage(message)
                        .setView(et)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jsPromptResult.confirm(et.getText().toString());
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jsPromptResult.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                jsPromptResult.cancel();
            }
        } catch (Throwable e){
            // Any failure while building or showing the dialog cancels the prompt, so JavaScript
            // is not left waiting.
            jsPromptResult.cancel();
        }
        // Returns true on every path, so the WebView never shows its own prompt.
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false tells the WebView that no chooser is open and the callback will not be
        // used.
        if (delegate != null) {
            return delegate.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (delegate != null) {
            // The delegate gets the first chance at the message; the base class sees it only when
            // the delegate returns false.
            if (delegate.onConsoleMessage(consoleMessage)) {
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    protected boolean handlePrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult jsPromptResult) {
        // Subclasses may override this to take prompts. By default it defers to the delegate, and
        // it returns false when there is none.
        return delegate != null && delegate.onJsPrompt(view, url, message, defaultValue, jsPromptResult);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
