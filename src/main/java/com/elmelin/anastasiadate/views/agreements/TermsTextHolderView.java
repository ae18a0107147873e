/*
 * Displays the web page at a given URL in the agreements layout, under an action bar holding the
 * given title and a back arrow. A wait dialog covers the screen from construction until the
 * WebView reports that the page finished or failed. A finished load reveals the text container
 * and, if requested, the join button. A failed load only removes the dialog. Back, join and
 * dialog-cancel actions go through the controller and its activity.
 */
package com.elmelin.anastasiadate.views.agreements;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

public class TermsTextHolderView extends BasicView<TextHolderViewControllerInterface> {

    /**
     * Fixed at construction; onPageFinished consults it to decide whether the join button is
     * shown.
     */
    private final boolean _showJoinButton;
    private WebView _webView;
    /**
     * Set to null once dismissed, which makes later dismiss attempts no-ops.
     */
    private Dialog _progressDialog;

    public TermsTextHolderView(TextHolderViewControllerInterface controller, String title, String url, boolean showJoinButton) {

        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_agreements));
        _showJoinButton = showJoinButton;
        // Order matters: the dialog must exist and be showing before the load begins in
        // configureWebView.
        createProgressDialog();
        configureWebView(url);

        final ActionBar actionBar = (ActionBar) view().findViewById(R.id.action_bar);
        actionBar.setTitle(title);

        actionBar.setLeftAction(controller, new ActionInfo(new Runnable() {
            @Override
            public void run() {
                controller().onBackAction();
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId())));

        // The join handler is registered unconditionally; the flag only governs the button's
        // visibility.
        new ViewClickHandler(controller(), view(), R.id.join_free) {
            @Override
            public void handleClick() {
                controller().onJoinFreeClick();
            }
        };
    }

    private void configureWebView(String url) {
        _webView = (WebView) view().findViewById(R.id.agreement_text);
        _webView.setBackgroundColor(controller().activity().getResources().getColor(R.color.bg_join_screens));
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setLoadsImagesAutomatically(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setDisplayZoomControls(false);
        // Lets a secure page pull in resources over plain HTTP without the WebView blocking them.
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Both callbacks close the wait dialog, but only a finished page reveals the content.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                // Resolved via the activity's view tree, so this view must already be attached
                // when the page finishes.
                controller().activity().findViewById(R.id.agreement_text_parent).setVisibility(View.VISIBLE);
                if(_showJoinButton) {
                    controller().activity().findViewById(R.id.join_free).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                dismissProgressDialog();
            }
        });
        _webView.loadUrl(url);
    }

    private void createProgressDialog() {
        _progressDialog = new Dialog(controller().activity());
        _progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable by back only; the cancel listener then ends the activity, leaving the screen
        // entirely.
        _progressDialog.setCancelable(true);
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                controller().activity().finish();
            }
        });
        View waitView = LayoutUtils.inflateLayout(controller().activity(), R.layout.wait_dialog);
        _progressDialog.addContentView(waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shown immediately, so the dialog appears while the constructor is still running.
        _progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }


    /**
     * Dismisses a still-visible wait dialog; harmless if loading has already closed it.
     */
    public void clear() {
        dismissProgressDialog();
    }

}
