/*
 * Wires the settings screen's switches, credit package radio group and link rows to the
 * controller. User changes reach the controller through the change listeners. updateAutoBuyView
 * and refreshPushSwitchers set the controls from the controller's state while _updating is true,
 * which makes those same listeners skip their calls. The package buttons are built once from
 * availableCreditPackages. The push switches are set again each time the screen is attached to a
 * window.
 */
package com.elmelin.anastasiadate.views.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.views.BasicView;

import java.util.List;

/**
 * The settings screen: auto-buy switch and package, chat and online push switches, links and
 * log out. Setting the controls from the controller does not call the controller back.
 */
public class SettingsView extends BasicView<SettingsViewControllerInterface> {
    private final CompoundButton _autoBuy;
    private final RadioGroup _packages;
    private final CompoundButton _chatPush;
    private final CompoundButton _onlinePush;
    /**
     * The package amounts in button order; a radio id minus one is an index into this list, and
     * updateAutoBuyView maps an amount back through indexOf.
     */
    private final List<Integer> _amounts;
    /**
     * True only while the view sets controls itself; every change listener checks it first, so
     * these updates are not sent back to the controller.
     */
    private boolean _updating;

    public SettingsView(SettingsViewControllerInterface controller) {
        super(controller, R.layout.view_settings);

        _autoBuy = (CompoundButton) view().findViewById(R.id.settings_autobuy);
        _packages = (RadioGroup) view().findViewById(R.id.settings_autobuy_packages);
        _chatPush = (CompoundButton) view().findViewById(R.id.settings_push_chat);
        _onlinePush = (CompoundButton) view().findViewById(R.id.settings_push_online);

        // One radio button per package; its id is its position + 1.
        _amounts = controller.availableCreditPackages();
        for (int i = 0; i < _amounts.size(); i++) {
            RadioButton button = new RadioButton(controller.activity());
            // With amounts 10, 25 and 50 the buttons get ids 1, 2 and 3, so any positive id minus
            // one is the position of its amount.
            button.setId(i + 1);
            // The label is the settings_credits string formatted with this amount.
            button.setText(controller.activity().getString(R.string.settings_credits, _amounts.get(i)));
            _packages.addView(button);
        }

        _autoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!_updating)
                    controller().onAutoBuyEnableChanged(checked);
            }
        });
        _packages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when its check is cleared, and the > 0 test drops that;
                // with amounts 10, 25 and 50, id 2 reports 25.
                if (!_updating && checkedId > 0)
                    controller().onCreditPackageSelected(_amounts.get(checkedId - 1));
            }
        });
        _chatPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!_updating)
                    controller().setChatPushNotificationsEnabled(checked);
            }
        });
        _onlinePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!_updating)
                    controller().setOnlinePushNotificationsEnabled(checked);
            }
        });

        // Each link row only forwards its tap to the matching controller method, with no state
        // kept in the view.
        onClick(R.id.settings_share, new Runnable() {
            @Override
            public void run() {
                controller().shareAppWithFriends();
            }
        });
        onClick(R.id.settings_rate, new Runnable() {
            @Override
            public void run() {
                controller().rateApp();
            }
        });
        onClick(R.id.settings_support, new Runnable() {
            @Override
            public void run() {
                controller().gotoCustomerSupport();
            }
        });
        onClick(R.id.settings_manage_subscription, new Runnable() {
            @Override
            public void run() {
                controller().goToManageSubscription();
            }
        });
        onClick(R.id.settings_terms, new Runnable() {
            @Override
            public void run() {
                controller().gotoTermsAndConditions();
            }
        });
        onClick(R.id.settings_privacy, new Runnable() {
            @Override
            public void run() {
                controller().gotoPrivacyPolicy();
            }
        });
        onClick(R.id.settings_refund, new Runnable() {
            @Override
            public void run() {
                controller().goToRefundAndCancellationPolicy();
            }
        });
        onClick(R.id.settings_logout, new Runnable() {
            @Override
            public void run() {
                controller().logout();
            }
        });

        // The controller reads the push flags only once it is active, which is before the screen
        // is attached to its window.
        view().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Runs on every attach, not just the first one, so a screen shown again picks up
                // flags that changed while it was away.
                refreshPushSwitchers();
            }

            // Nothing needs undoing on detach.
            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Shows the switch and checks the package of this amount (none when it is not offered). */
    public void updateAutoBuyView(boolean enable, int amount) {
        // Set before any change, because setChecked, check and clearCheck all fire the listeners
        // above.
        _updating = true;
        _autoBuy.setChecked(enable);
        // amount is boxed, so indexOf compares by value: 25 among 10, 25 and 50 gives index 1 and
        // checks id 2, while an amount that is not offered gives -1 and clears the group.
        int index = _amounts.indexOf(amount);
        if (index >= 0)
            _packages.check(index + 1);
        else
            _packages.clearCheck();
        // Reset afterwards so that later taps by the user reach the controller again.
        _updating = false;
    }

    /** Shows the push flags the controller holds. */
    public void refreshPushSwitchers() {
        // Uses the same guard, so setting the switches does not call
        // setChatPushNotificationsEnabled or setOnlinePushNotificationsEnabled back with the
        // values just read.
        _updating = true;
        _chatPush.setChecked(controller().isChatPushNotificationsEnabled());
        _onlinePush.setChecked(controller().isOnlinePushNotificationsEnabled());
        _updating = false;
    }

    /**
     * Sets action as the click listener of the view with this id, looked up in the screen's
     * layout.
     */
    private void onClick(int id, final Runnable action) {
        view().findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
