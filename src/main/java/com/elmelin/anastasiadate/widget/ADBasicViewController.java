package com.elmelin.anastasiadate.widget;

import android.app.Activity;
import android.content.Intent;

import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.subscription.RunnableSubscription;
import com.qulix.mdtlib.views.interfaces.AppView;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.ActivityResultHandler;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's controllers. The view is spawned on first use for the current activity; the
 * activity is set by the hosting ViewControllerActivity. Operations registered with
 * terminateOnDeactivate are ended and subscriptions made with keepSubscribedWhileActive are
 * dropped when the controller deactivates.
 */
public abstract class ADBasicViewController<V extends AppView> implements ViewController, BackHandler, ActivityResultHandler {

    private transient Activity _activity;
    private transient V _view;
    private transient boolean _active;
    private transient List<Operation> _operations;
    private transient List<Subscribed> _subscriptions;

    /** Builds the view; called the first time view() is asked for with an activity set. */
    protected abstract V spawnView();

    @Override
    public Activity activity() {
        return _activity;
    }

    @Override
    public void setActivity(Activity activity) {
        // A view belongs to one activity, so a new activity gets a new view.
        if (activity != _activity)
            _view = null;
        _activity = activity;
    }

    @Override
    public V view() {
        if (_view == null && _activity != null)
            _view = spawnView();
        return _view;
    }

    @Override
    public void onActivate() {
        _active = true;
    }

    @Override
    public void onDeactivate() {
        _active = false;

        for (Subscribed subscribed : new ArrayList<Subscribed>(subscriptions()))
            subscribed.subscription.unSubscribe(subscribed.task);
        subscriptions().clear();

        List<Operation> operations = new ArrayList<Operation>(operations());
        operations().clear();
        for (Operation operation : operations)
            operation.terminate();
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    /**
     * Ends operation when this controller deactivates (at once if it is not active). Returns it as
     * a Maybe (nothing for null).
     */
    public Maybe<Operation> terminateOnDeactivate(final Operation operation) {
        if (operation == null)
            return Maybe.nothing();
        if (operation.isEnded())
            return Maybe.value(operation);
        if (!_active) {
            operation.terminate();
            return Maybe.value(operation);
        }
        operations().add(operation);
        operation.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                operations().remove(operation);
            }
        });
        return Maybe.value(operation);
    }

    /** Ends the operation, if any, when this controller deactivates. Returns operation. */
    public Maybe<Operation> terminateOnDeactivate(Maybe<Operation> operation) {
        if (operation.isValue())
            terminateOnDeactivate(operation.value());
        return operation;
    }

    /** Subscribes task to subscription now and unsubscribes it when this controller deactivates. */
    public void keepSubscribedWhileActive(RunnableSubscription subscription, Runnable task) {
        subscription.subscribe(task);
        subscriptions().add(new Subscribed(subscription, task));
    }

    @Override
    public BackHandler.BackResult handleBack() {
        return BackHandler.BackResult.ContinueHandling;
    }

    /** An activity result, as soon as the hosting activity gets it (the controller may be inactive). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** An activity result, delivered once the controller is active again. */
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private List<Operation> operations() {
        if (_operations == null)
            _operations = new ArrayList<Operation>();
        return _operations;
    }

    private List<Subscribed> subscriptions() {
        if (_subscriptions == null)
            _subscriptions = new ArrayList<Subscribed>();
        return _subscriptions;
    }

    private static class Subscribed {
        final RunnableSubscription subscription;
        final Runnable task;

        Subscribed(RunnableSubscription subscription, Runnable task) {
            this.subscription = subscription;
            this.task = task;
        }
    }
}
