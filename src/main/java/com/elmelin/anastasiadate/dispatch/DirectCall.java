package com.elmelin.anastasiadate.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.dto.DirectCallToken;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.operation.CompositeOperation;

import java.util.Locale;
import java.util.Map;

/**
 * A phone call to a lady: asks the server for the call's token, then for the toll-free numbers, and
 * dials the number of the phone's country (else the first one) followed by the token. The call is
 * started only while the controller is still active; an error shows a message.
 */
public class DirectCall extends CompositeOperation {

    private final Activity _activity;
    private final ADBasicViewController<?> _controller;
    private final ApiServer _server;

    public DirectCall(Activity activity, long clientId, long ladyId, ADBasicViewController<?> controller, ApiServer server) {
        _activity = activity;
        _controller = controller;
        _server = server;
        // The next step is set before the current one ends, so the composite runs until the call.
        setSlave(server.getDirectCallToken(new ApiReceiver<DirectCallToken>() {
            @Override
            public void receive(int code, DirectCallToken token, ErrorList errors) {
                if (code != 200 || token == null || token.token() == null) {
                    fail();
                    return;
                }
                dialWithToken(token.token());
            }
        }, clientId, ladyId).inForeGround());
    }

    private void dialWithToken(final String token) {
        setSlave(_server.getTollFreeNumbers(new ApiReceiver<Map<String, String>>() {
            @Override
            public void receive(int code, Map<String, String> numbers, ErrorList errors) {
                if (code != 200 || numbers == null || numbers.isEmpty()) {
                    fail();
                    return;
                }
                String number = numbers.get(Locale.getDefault().getCountry());
                if (number == null)
                    number = numbers.values().iterator().next();
                if (_controller.isActive())
                    _activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number + ",," + token)));
            }
        }).inForeGround());
    }

    private void fail() {
        if (_controller.isActive())
            Toast.makeText(_activity, R.string.direct_call_failed, Toast.LENGTH_LONG).show();
    }
}
