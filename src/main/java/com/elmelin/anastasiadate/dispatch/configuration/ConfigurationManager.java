package com.elmelin.anastasiadate.dispatch.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.dto.PushNotificationSubscriptions;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.notification.PushNotificationsService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.operation.Operation;

/**
 * The app's settings: the chosen API server (kept in the preferences by its name) and the
 * server-side configuration (/config/android-application.json) once it has been loaded.
 */
public class ConfigurationManager {
    private static final String PREFERENCES = "configuration";
    private static final String KEY_SERVER = "server";
    private static final String KEY_CHAT_PUSH = "chat-push-notifications";
    private static final String KEY_ONLINE_PUSH = "online-push-notifications";

    private final SharedPreferences _preferences;
    private ApplicationConfiguration _configuration;

    public ConfigurationManager() {
        _preferences = DateApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConfigurationManager instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
    }

    /** The server chosen last, or null when none has been saved. */
    public RemoteServer savedServerType() {
        String name = _preferences.getString(KEY_SERVER, null);
        if (name == null)
            return null;
        for (RemoteServer server : SharedDomains.getDomain(DateApplication.getContext()).getService(EnvironmentEndpointsSet.class).servers()) {
            if (server.name().equals(name))
                return server;
        }
        return null;
    }

    /** Saves the choice only; ApiServer.updateSettings applies it to the requests. */
    public void updateServer(RemoteServer server) {
        _preferences.edit().putString(KEY_SERVER, server.name()).commit();
    }

    /** Whether the join screen offers the server choice (a boolean resource). */
    public boolean apiConfigurationEnabled() {
        return DateApplication.getContext().getResources().getBoolean(R.bool.api_configuration_enabled);
    }

    /** Loads the server-side configuration; the receiver gets the status. */
    public Operation updateConfiguration(final ApiReceiver<ApplicationConfiguration> receiver) {
        return ApiServer.instance().getApplicationConfiguration(new ApiReceiver<ApplicationConfiguration>() {
            @Override
            public void receive(int code, ApplicationConfiguration data, ErrorList errors) {
                if (code == 200 && data != null)
                    _configuration = data;
                if (receiver != null)
                    receiver.receive(code, data, errors);
            }
        }).inBackGround();
    }

    /** The revision of the dictionaries the app holds; 0 before the configuration is loaded. */
    public long contentRevision() {
        return _configuration != null ? _configuration.contentRevision() : 0;
    }

    /** The cam share playlist template ({GirlId}, {AuthToken}); empty before it is loaded. */
    public String videoServerUrl() {
        return _configuration != null && _configuration.videoServerUrl() != null ? _configuration.videoServerUrl() : "";
    }

    /** Whether the image server resizes and transforms photos (their URLs are then built from base names). */
    public boolean imageTransformationOnServerEnabled() {
        return _configuration != null && _configuration.imageTransformation();
    }

    /** Whether the client can attach photos to a chat (server-side configuration). */
    public boolean isPhotoSharingAvailable() {
        return _configuration != null && _configuration.photoSharing();
    }

    /** Whether chat minutes are sold at a discount (server-side configuration). */
    public boolean isChatDiscounted() {
        return _configuration != null && _configuration.chatDiscount();
    }

    /** Credits a photo sent in chat costs (server-side configuration). */
    public int chatPhotoPrice() {
        return _configuration != null ? _configuration.chatPhotoPrice() : 0;
    }

    public boolean isDirectCallAvailable() {
        return _configuration != null && _configuration.directCall();
    }

    /** The letter details screen's name for isDirectCallAvailable. */
    public boolean isDirectCallFeatureEnabled() {
        return isDirectCallAvailable();
    }

    /** The support address of the server-side configuration; nothing before it is loaded. */
    public Maybe<String> customerSupportEmail() {
        if (_configuration == null || _configuration.customerSupportEmail() == null || _configuration.customerSupportEmail().isEmpty())
            return Maybe.nothing();
        return Maybe.value(_configuration.customerSupportEmail());
    }

    /** The configured auto-buy amount; before it is loaded, the first of the offered packages. */
    public int defaultAutoBuyAmount() {
        if (_configuration != null && _configuration.defaultAutoBuyAmount() > 0)
            return _configuration.defaultAutoBuyAmount();
        return DateApplication.getContext().getResources().getIntArray(R.array.settings_autobuy_packages)[0];
    }

    /** Kept in the preferences; on until the client or the server says otherwise. */
    public boolean isChatPushNotificationsEnabled() {
        return _preferences.getBoolean(KEY_CHAT_PUSH, true);
    }

    public boolean isOnlinePushNotificationsEnabled() {
        return _preferences.getBoolean(KEY_ONLINE_PUSH, true);
    }

    /** Keeps the chat flag on the device only (push v2). */
    public void setChatPushNotificationsEnabled(boolean enabled) {
        _preferences.edit().putBoolean(KEY_CHAT_PUSH, enabled).commit();
    }

    /** Reads the subscriptions from the server and keeps both flags when it answers 200. */
    public RequestExecutor getPushNotificationsSettings(final ApiReceiver<PushNotificationSubscriptions> receiver) {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(PushNotificationsService.class)
                .getSubscriptions(new ApiReceiver<PushNotificationSubscriptions>() {
                    @Override
                    public void receive(int code, PushNotificationSubscriptions data, ErrorList errors) {
                        if (code == 200 && data != null)
                            keepPushFlags(data.chat(), data.online());
                        receiver.receive(code, data, errors);
                    }
                });
    }

    /** Stores both flags on the server and keeps them when it answers 200. */
    public RequestExecutor setPushNotificationSettings(final boolean chatEnabled, final boolean onlineEnabled, final ApiReceiver<EmptyResponse> receiver) {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(PushNotificationsService.class)
                .putSubscriptions(chatEnabled, onlineEnabled, new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        if (code == 200)
                            keepPushFlags(chatEnabled, onlineEnabled);
                        receiver.receive(code, data, errors);
                    }
                });
    }

    private void keepPushFlags(boolean chatEnabled, boolean onlineEnabled) {
        _preferences.edit().putBoolean(KEY_CHAT_PUSH, chatEnabled).putBoolean(KEY_ONLINE_PUSH, onlineEnabled).commit();
    }
}
