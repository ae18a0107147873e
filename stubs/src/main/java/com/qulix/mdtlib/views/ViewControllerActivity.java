// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qulix.mdtlib.subscription.RunnableSubscription;
import com.qulix.mdtlib.views.interfaces.AppView;
import com.qulix.mdtlib.views.interfaces.StatefulView;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.ActivityResultHandler;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An activity that shows one ViewController. The controller comes from the starting Intent (see
 * intentFor) and is kept in the saved instance state in serialized form, so a re-created activity
 * gets a copy of the same controller with its transient fields (such as its view) reset, even
 * when the system hands the state back without parceling it. The controller is active between
 * onResume and onPause.
 */
public class ViewControllerActivity extends Activity {

    private static final String CONTROLLER_KEY = "com.qulix.mdtlib.views.ViewControllerActivity.controller";
    private static final String VIEW_STATE_KEY = "com.qulix.mdtlib.views.ViewControllerActivity.viewState";

    private final RunnableSubscription _onResumeSubscription = new RunnableSubscription();

    private ViewController _controller;
    /** View state saved by the previous instance, recalled after the first activation. */
    private Object _pendingViewState;

    /** An Intent that starts activityClass showing controller. */
    public static Intent intentFor(Context context,
                                   Class<? extends ViewControllerActivity> activityClass,
                                   ViewController controller) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(CONTROLLER_KEY, controller);
        return intent;
    }

    /** The hosted controller. */
    public ViewController controller() {
        return _controller;
    }

    /** The controller shown when the activity is started without one; null finishes it. */
    protected ViewController defaultController() {
        return null;
    }

    /** Run on every onResume, after the controller has been activated. */
    public RunnableSubscription onResumeSubscription() {
        return _onResumeSubscription;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewController controller = null;
        if (savedInstanceState != null) {
            byte[] savedController = savedInstanceState.getByteArray(CONTROLLER_KEY);
            if (savedController != null)
                controller = (ViewController) deserialize(savedController);
            _pendingViewState = savedInstanceState.getSerializable(VIEW_STATE_KEY);
        }
        if (controller == null)
            controller = (ViewController) getIntent().getSerializableExtra(CONTROLLER_KEY);
        if (controller == null)
            controller = defaultController();

        if (controller == null) {
            // Started without a controller: there is nothing to show.
            finish();
            return;
        }

        _controller = controller;
        _controller.setActivity(this);
        setContentView(_controller.view().view());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_controller == null)
            return;

        _controller.onActivate();

        // Recalled after activation, so views that are filled on activation are complete.
        if (_pendingViewState != null) {
            recallViewState(_controller.view(), _pendingViewState);
            _pendingViewState = null;
        }

        _onResumeSubscription.run();
    }

    @Override
    protected void onPause() {
        if (_controller != null)
            _controller.onDeactivate();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_controller == null)
            return;

        outState.putByteArray(CONTROLLER_KEY, serialize(_controller));

        Object viewState = _pendingViewState;
        if (viewState == null && _controller.view() instanceof StatefulView)
            viewState = ((StatefulView<?>) _controller.view()).dumpState();
        if (viewState instanceof Serializable)
            outState.putSerializable(VIEW_STATE_KEY, (Serializable) viewState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (_controller instanceof BackHandler
                && ((BackHandler) _controller).handleBack() == BackHandler.BackResult.FullyHandled)
            return;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_controller instanceof ActivityResultHandler)
            ((ActivityResultHandler) _controller).onActivityResult(requestCode, resultCode, data);
    }

    private static byte[] serialize(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save controller " + object.getClass().getName(), e);
        }
    }

    private static Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot restore the saved controller", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void recallViewState(AppView view, Object state) {
        if (view instanceof StatefulView)
            ((StatefulView<Object>) view).recallState(state);
    }
}
