package com.elmelin.anastasiadate.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * Screen-independent navigation prompts (a service of the shared domain).
 */
public class Navigation {

    /**
     * Tells that no account is registered for the Facebook sign-in and offers to join.
     */
    public void showNotRegisteredByFacebook(final ViewController controller) {
        new AlertDialog.Builder(controller.activity())
                .setMessage(R.string.not_registered_by_facebook)
                .setPositiveButton(R.string.not_registered_join, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationUtils.goToJoinViewController(controller.activity());
                    }
                })
                .setNegativeButton(R.string.not_registered_cancel, null)
                .show();
    }
}
