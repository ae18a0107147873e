package com.elmelin.anastasiadate.widget.buttons;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;

/**
 * A service through which a client reaches a lady, with its button text.
 */
public enum ServiceInfo {
    DirectCall(R.string.service_direct_call) {
        @Override
        void start(StartConversationListener listener) {
            listener.onDirectCall();
        }
    },
    CamShare(R.string.service_cam_share) {
        @Override
        void start(StartConversationListener listener) {
            listener.onCamShare();
        }
    },
    EmailMe(R.string.service_email_me) {
        @Override
        void start(StartConversationListener listener) {
            listener.onEmailMe();
        }
    };

    private final int _textId;

    ServiceInfo(int textId) {
        _textId = textId;
    }

    public int textId() {
        return _textId;
    }

    abstract void start(StartConversationListener listener);

    /**
     * The first service the lady's profile offers, in the order direct call (unless ignored), cam
     * share, email; null for a disabled profile.
     */
    public static ServiceInfo firstServiceByPriority(MemberProfile profile, boolean ignoreDirectCall) {
        if (profile == null || !profile.isEnabled())
            return null;
        if (profile.isAvailableForDirectCall() && !ignoreDirectCall)
            return DirectCall;
        if (profile.isAvailableForCamShare())
            return CamShare;
        return EmailMe;
    }
}
