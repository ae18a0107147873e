package com.elmelin.anastasiadate.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;

import java.io.Serializable;

/**
 * Remembers a purchase screen (request 15) that ended with success and tells the client once the
 * screen is shown again.
 */
public class SuccessPurchaseHandler implements Serializable {
    private boolean _purchased;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 15 && resultCode == Activity.RESULT_OK)
            _purchased = true;
    }

    public void processSuccessPurchaseIfNeed(Activity activity) {
        if (_purchased) {
            _purchased = false;
            Toast.makeText(activity, R.string.purchase_success_message, Toast.LENGTH_LONG).show();
        }
    }
}
