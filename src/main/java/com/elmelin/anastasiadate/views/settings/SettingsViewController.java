/*
 * Controls the settings screen: sharing and rating the app, the legal pages, the support email,
 * logout, subscription management, push switches and auto-buy. Auto-buy state lives in a local
 * AutoBuySettings copy that the view is drawn from. onActivate restores or defaults that copy,
 * then fetches the server's copy, which may replace it. Every server call runs inside a blocking
 * spinner dialog and is cancelled when the screen deactivates. The push and auto-buy handlers use
 * the services and local settings that onActivate sets up, so they rely on it having run first.
 */
package com.elmelin.anastasiadate.views.settings;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.dto.PushNotificationSubscriptions;
import com.elmelin.anastasiadate.data.webapi.billing.AutoBuySettings;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.BillingApiManager;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.notification.PushNotificationsService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.functional.features.PushV2AvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.PushV3AvailabilityValidator;
import com.elmelin.anastasiadate.utils.ArrayUtils;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.util.List;

public class SettingsViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, SettingsView> implements SettingsViewControllerInterface {
	/**
	 * Transient, so it is looked up again in each onActivate rather than kept across
	 * serialization.
	 */
	private transient ConfigurationManager _configurationManager;
	private transient PushNotificationsService _pushNotificationService;
	/**
	 * Not transient, so it survives serialization; onActivate uses a non-null value to tell a
	 * restored screen from a freshly opened one.
	 */
	private AutoBuySettings _localAutoBuySettings;

	@Override
	protected SettingsView spawnView() {
		return new SettingsView(this);
	}

	@Override public void shareAppWithFriends() {
		Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
		shareIntent.setType("message/rfc822");
		shareIntent.setData(Uri.parse("mailto:"));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity().getResources().getString(ResourcesUtils.getSpecializedResourceID(activity(), R.string.app_name)));
		// The link template has {app_package} and {app_name} replaced before Html.fromHtml turns
		// it into styled text for the mail body.
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(activity().getString(R.string.link_html_app).replace("{app_package}", DateApplication.packageName())
				.replace("{app_name}", activity().getString(ResourcesUtils.getSpecializedResourceID(activity(), R.string.app_name)))));
		activity().startActivity(Intent.createChooser(shareIntent, activity().getString(R.string.settings_recommend_app)));
	}

	@Override public void rateApp() {
		// The rate link template gets the running package name in place of {app_package}.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity().getResources().getString(R.string.link_rate_app).replace("{app_package}", DateApplication.packageName())));
		activity().startActivity(Intent.createChooser(intent, activity().getResources().getString(R.string.settings_rate_app)));
	}

	@Override public void gotoTermsAndConditions() {
		AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new TermsConditionsViewController(false), activity());
	}

	@Override public void gotoPrivacyPolicy() {
		AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PrivacyPolicyViewController(false), activity());
	}

       @Override
       public void goToRefundAndCancellationPolicy() {
               AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RefundAndCancellationPolicyViewController(false), activity());
       }

       @Override public void gotoCustomerSupport() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("message/rfc822");
		Maybe<String> customerSupportEmail = ConfigurationManager.instance().customerSupportEmail();
		// If no support address is configured, no mailto recipient is set on the intent.
		if (customerSupportEmail.isValue()) emailIntent.setData(Uri.parse("mailto:" + customerSupportEmail.value()));
		activity().startActivity(Intent.createChooser(emailIntent, activity().getString(R.string.settings_customer_support)));
	}

	@Override public void logout() {
		// Does nothing when the user is not logged in.
		if (AuthManager.instance().loggedIn()) {
			AuthManager.instance().logout(new ApiReceiver<EmptyResponse>() {
				@Override public void receive(int httpStatusCode, EmptyResponse response, ErrorList errors) {
					// The logout response is not inspected; it only clears a pending retry if
					// there is one.
					if (retryable() != null) resetRetry();
				}
			});
			// Navigation happens right away, without waiting for the logout call to answer.
			NavigationUtils.goToLogInViewController(activity());
		}
	}

	@Override public void onActivate() {
		_configurationManager = SharedDomains.getDomain(activity()).getService(ConfigurationManager.class);
		_pushNotificationService = SharedDomains.getDomain(activity()).getService(PushNotificationsService.class);
		super.onActivate();
		if(_localAutoBuySettings != null) {
			// окно восстановлено и настройки восстановлены - они правильные и актуальные
			updateAutoBuyView();
		} else {
			// окно открыто заново - в дефолтном состоянии настройки автобая всегда выключены
			updateLocalAutoBuy(defaultAutoBuySettings());
		}
		// The remote fetch always follows, so the restored or default values show only until the
		// server answers with a 404 or usable settings.
		getRemoteAutoBuySettings();
		// Push switch states are fetched from the server only when the V3 push feature is
		// available.
		if (new PushV3AvailabilityValidator().isFeatureAvailable()) {
			getRemotePushNotificationsSettings();
		}
	}

	@Override
	public void onCreditPackageSelected(int selectedAmount) {

		// Replaces only the amount, keeping store and enabled flag.
		_localAutoBuySettings = new AutoBuySettings(selectedAmount, _localAutoBuySettings.store(), _localAutoBuySettings.enabled());

		// An absent enabled value counts as disabled. In that case the new amount stays local and
		// is sent later, when onAutoBuyEnableChanged stores the whole settings object.
		if (_localAutoBuySettings.enabled().isValue() && _localAutoBuySettings.enabled().value()) {
			// если автобай включен, то запихиваем новые настройки на сервер
			storeAutoBuySettings(_localAutoBuySettings);
		}
	}

	@Override
	public void setChatPushNotificationsEnabled(boolean enabled) {
		// With push V2 the chat flag goes to the configuration manager alone. Otherwise both flags
		// are sent to the server together, the online one read from the current configuration.
		if (new PushV2AvailabilityValidator().isFeatureAvailable()) {
			_configurationManager.setChatPushNotificationsEnabled(enabled);
		} else {
			updatePushNotificationSettings(enabled, isOnlinePushNotificationsEnabled());
		}
	}

	@Override
	public void setOnlinePushNotificationsEnabled(boolean enabled) {
		// Always goes through the server update, pairing the new online flag with the current chat
		// flag.
		updatePushNotificationSettings(isChatPushNotificationsEnabled(), enabled);
	}

	@Override
	public boolean isChatPushNotificationsEnabled() {
		return _configurationManager.isChatPushNotificationsEnabled();
	}

	@Override
	public boolean isOnlinePushNotificationsEnabled() {
		return _configurationManager.isOnlinePushNotificationsEnabled();
	}


	@Override
	public void onAutoBuyEnableChanged(boolean enableAutoBuy) {
		// Replaces only the enabled flag and sends the result whether auto-buy was turned on or
		// off.
		_localAutoBuySettings = new AutoBuySettings(_localAutoBuySettings.amount().value(), _localAutoBuySettings.store(), Maybe.value(enableAutoBuy));
		storeAutoBuySettings(_localAutoBuySettings);
	}

	private void getRemotePushNotificationsSettings() {
		terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(
				activity(),
				_configurationManager.getPushNotificationsSettings(new ApiReceiver<PushNotificationSubscriptions>() {
					@Override
					public void receive(int statusCode, PushNotificationSubscriptions response, ErrorList errors) {
						// Status and errors are not checked; the switches are refreshed on every
						// response.
						view().refreshPushSwitchers();
					}
				}).inForeGround()));
	}

	private void updatePushNotificationSettings(final boolean chatEnabled, final boolean onlineEnabled) {
		terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(
				activity(),
				_configurationManager.setPushNotificationSettings(chatEnabled, onlineEnabled, new ApiReceiver<EmptyResponse>() {
					@Override
					public void receive(int statusCode, EmptyResponse response, ErrorList errors) {
						// Refreshes on every response, so the switches show whatever state the
						// configuration manager holds after the call.
						view().refreshPushSwitchers();
					}
				}).inForeGround()));
	}

	private void storeAutoBuySettings(AutoBuySettings settings) {
		BillingApiManager billingManager = SharedDomains.getDomain(activity()).getService(BillingApiManager.class);
		// dialog with spinner
		terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
				billingManager.putAutoBuySetting(settings, new ApiReceiver<EmptyResponse>() {
					@Override public void receive(int httpStatusCode, EmptyResponse response, ErrorList errors) {
						// dialog close
						handleError(httpStatusCode, errors);
					}
				})));

	}

	private void getRemoteAutoBuySettings() {
		BillingApiManager billingManager = SharedDomains.getDomain(activity()).getService(BillingApiManager.class);
		// dialog with spinner
		terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
				billingManager.getAutoBuySettings(new ApiReceiver<AutoBuySettings>() {
					@Override public void receive(int httpStatusCode, AutoBuySettings response, ErrorList errors) {
						// dialog close
						if (httpStatusCode == 404) {
							// автобай в настройках не настроен - выставляем настройки по умолчанию
							updateLocalAutoBuy(defaultAutoBuySettings());
						} else {
							// The local copy is replaced only when handleError returns false and a
							// response body is present.
							if (!handleError(httpStatusCode, errors)) {
								// обновляем настройки автобая
								if(response != null) {
									// Both branches overwrite -1. For example, a response with
									// enabled true and no amount becomes the configured default
									// amount with auto-buy on.
									int amount = -1;
									if (response.amount().isValue()) {
										amount = response.amount().value();
									} else {
										// serverside нам не вернул сумму, что делать не понятно. задаем дефолтную сумму автобая
										amount = defaultAutoBuyAmount();
									}
									updateLocalAutoBuy(amount, response.enabled(), response.store());
								}
							}
						}
					}
				})));
	}

	private int defaultAutoBuyAmount() {
		return _configurationManager.defaultAutoBuyAmount();
	}

	private AutoBuySettings defaultAutoBuySettings() {
		// Defaults are the configured amount, the store "cards" and auto-buy off.
		return new AutoBuySettings(defaultAutoBuyAmount(), "cards", Maybe.value(false));
	}

	private void updateLocalAutoBuy(AutoBuySettings settings) {
		_localAutoBuySettings = settings;
		updateAutoBuyView();
	}

	private void updateAutoBuyView() {
		// As elsewhere, an absent enabled value is shown as off.
		boolean enable = _localAutoBuySettings.enabled().isValue() && _localAutoBuySettings.enabled().value();
		view().updateAutoBuyView(enable, _localAutoBuySettings.amount().value());
	}

	private void updateLocalAutoBuy(int amount, Maybe<Boolean> enabled, String store) {
		updateLocalAutoBuy(new AutoBuySettings(amount, store, enabled));
	}

	@Override
	public List<Integer> availableCreditPackages() {
		// The offered packages come from an int array resource, in its order.
		return ArrayUtils.listFromArray(activity().getResources().getIntArray(R.array.settings_autobuy_packages));
	}

	@Override protected BasicErrorHandler createDefaultErrorHandler() {
		return new LoggedInErrorHandler(activity());
	}

	@Override
	public BackHandler.BackResult handleBack() {
		// Back closes the whole activity and reports the press as fully handled.
		activity().finish();
		return BackHandler.BackResult.FullyHandled;
	}

	@Override
	public void goToManageSubscription() {
		try {
			// If no app can open the subscriptions page, startActivity throws and a short toast is
			// shown instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
			activity().startActivity(intent);
		} catch (Exception ex ) {
			Toast.makeText(activity().getApplicationContext(), "Can't open Google Play", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}
}
