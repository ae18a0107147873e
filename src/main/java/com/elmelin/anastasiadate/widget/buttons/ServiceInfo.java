package com.elmelin.anastasiadate.widget.buttons;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A service through which a client reaches a lady, with its button text.
 */
public enum ServiceInfo {
    DirectCall(R.string.service_direct_call) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onDirectCall();
        }
    },
    FreeChat(R.string.service_free_chat) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onFreeChat();
        }
    },
    LiveChat(R.string.service_live_chat) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onLiveChat();
        }
    },
    CamShare(R.string.service_cam_share) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onCamShare();
        }
    },
    EmailMe(R.string.service_email_me) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onEmailMe();
        }
    },
    SendPresent(R.string.service_send_present) {
        @Override
        public void start(StartConversationListener listener) {
            listener.onSendPresent();
        }
    };

    private final int _textId;

    ServiceInfo(int textId) {
        _textId = textId;
    }

    public int textId() {
        return _textId;
    }

    public abstract void start(StartConversationListener listener);

    /** The first of the services that the lady's profile offers; null for a disabled profile. */
    public static ServiceInfo firstServiceByPriority(MemberProfile profile, boolean ignoreDirectCall) {
        List<ServiceInfo> services = servicesByPriority(profile, ignoreDirectCall);
        return services.isEmpty() ? null : services.get(0);
    }

    /**
     * The services the lady's profile offers, in the order direct call (unless ignored), free chat
     * (online and the client's first chat with her is free) or live chat (online), cam share,
     * email, present; none for a disabled profile.
     */
    public static List<ServiceInfo> servicesByPriority(MemberProfile profile, boolean ignoreDirectCall) {
        List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        if (profile == null || !profile.isEnabled())
            return services;
        if (profile.isAvailableForDirectCall() && !ignoreDirectCall)
            services.add(DirectCall);
        if (profile.availability() == 1)
            services.add(profile.isFirstChatFree() ? FreeChat : LiveChat);
        if (profile.isAvailableForCamShare())
            services.add(CamShare);
        services.add(EmailMe);
        services.add(SendPresent);
        return services;
    }
}
