/*
 * Shows a page, loaded from a given URL, inside a WebView in the agreements layout, with a title
 * and a back arrow in the action bar. A modal wait dialog stays up while the page loads. When the
 * page finishes, the dialog closes and the text container appears, and so does the join button if
 * the constructor asked for it. Back and join taps go to the controller, and cancelling the wait
 * dialog finishes the activity.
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

public class RefundTextHolderView extends BasicView<TextHolderViewControllerInterface> {

    /**
     * Read only by onPageFinished, so the join button is revealed only after a successful load,
     * never before.
     */
    private final boolean _showJoinButton;
    private WebView _webView;
    /**
     * Non-null only while the wait dialog is showing; dismissProgressDialog sets it to null so the
     * dialog is closed at most once.
     */
    private Dialog _progressDialog;

    public RefundTextHolderView(TextHolderViewControllerInterface controller, String title, String url, boolean showJoinButton) {

        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_agreements));
        _showJoinButton = showJoinButton;
        // The wait dialog is shown before configureWebView starts the load, so it already covers
        // the screen when any page callback arrives.
        createProgressDialog();
        configureWebView(url);

        final ActionBar actionBar = (ActionBar) view().findViewById(R.id.action_bar);
        actionBar.setTitle(title);

        // The back arrow hands control to the controller instead of closing anything itself.
        actionBar.setLeftAction(controller, new ActionInfo(new Runnable() {
            @Override
            public void run() {
                controller().onBackAction();
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId())));

        // The click handler is attached even when _showJoinButton is false; in that case the
        // button simply never becomes visible here.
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
        // Pinch zoom works, but no on-screen zoom buttons are drawn over the text.
        _webView.getSettings().setDisplayZoomControls(false);
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                // These views are looked up through the activity rather than view(), so they are
                // found only while this view is part of the activity's layout.
                controller().activity().findViewById(R.id.agreement_text_parent).setVisibility(View.VISIBLE);
                if(_showJoinButton) {
                    controller().activity().findViewById(R.id.join_free).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On an error the dialog closes but the container is not revealed, so a failed
                // load leaves the text area as the layout defines it.
                dismissProgressDialog();
            }
        });
        _webView.loadUrl(url);
    }

    private void createProgressDialog() {
        _progressDialog = new Dialog(controller().activity());
        _progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cancels the dialog and, through the listener below, finishes the whole activity; a
        // touch outside does nothing.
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
        _progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check lets onPageFinished, onReceivedError and clear each call this in any
        // order; only the first call dismisses.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }


    /**
     * Gives the owner a way to close a still-open wait dialog when this view is taken down before
     * loading ends.
     */
    public void clear() {
        dismissProgressDialog();
    }

}
