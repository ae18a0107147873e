/*
 * Keeps the lady's profile, her transcript from ActiveChats and a controller for attached photos,
 * and builds the chat and smileys views lazily, once per activity, handing them to the subclass
 * through setChatViews. Activation starts polling and deactivation cancels the waiting poll; each
 * poll asks the server for chat notifications newer than the transcript's lastSeqId, appends the
 * new ones and then marks the chat read. Sending adds the client's own line only after the server
 * answers 200. Subclasses decide where the views go and supply the error dialog and the smileys
 * panel display.
 */
package com.elmelin.anastasiadate.views.live.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.CheckoutDetails;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.data.notification.NotificationType;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.views.live.ActiveChats;
import com.elmelin.anastasiadate.views.live.text.attachment.ChatAttachesViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.interfaces.AppView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one lady that the live chat and cam share screens show: the messages, the input
 * with its smileys panel and the attached photos strip. Sent messages go to the server; the
 * lady's arrive by asking the server for chat notifications every few seconds while the screen
 * is active, and are then marked read.
 */
public abstract class ChatViewController<V extends AppView> extends ADBasicViewController<V> {
    /**
     * Milliseconds from one poll's answer to the next poll, counted from when the answer arrives,
     * not from when the request was sent.
     */
    private static final long POLL_INTERVAL = 3000;

    protected final MemberProfile _profile;
    /**
     * Obtained from ActiveChats by lady id, so every controller for the same lady reads and adds
     * to the same lines and lastSeqId; it outlives this controller until onEndChatClick closes it.
     */
    private final ActiveChats.Transcript _transcript;
    /**
     * Not transient, unlike the views below; only toggleSmileys changes it, which keeps the flag
     * and the panel in step.
     */
    private boolean _smileysShown;
    private final ChatAttachesViewController _attaches;
    /**
     * These four are transient and are rebuilt by createChatViews whenever they are missing or
     * belong to another activity.
     */
    private transient View _chatView;
    private transient ArrayAdapter<String> _adapter;
    private transient Handler _handler;
    private transient Runnable _poll;

    protected ChatViewController(MemberProfile profile) {
        _profile = profile;
        _transcript = ActiveChats.of(profile.id());
        // A user must be logged in when this runs, because currentUser().id() is read here.
        _attaches = new ChatAttachesViewController(this, AuthManager.instance().currentUser().id(), profile.id());
    }

    /** Puts the chat and smileys views into the screen. */
    protected abstract void setChatViews(View chat, View smileys);

    protected abstract void showConnectionErrorDialog();

    protected abstract void showSmileysPanel(boolean show);

    public MemberProfile fullProfile() {
        return _profile;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // The views are inflated with an activity's context, so a new activity gets new views; the
        // transcript keeps its lines, and the new adapter shows all of them.
        if (_chatView == null || _chatView.getContext() != activity())
            createChatViews();
        _attaches.setActivity(activity());
        _attaches.onActivate();
        // poll uses _handler and _poll, which createChatViews has set by this point.
        poll();
    }

    @Override
    public void onDeactivate() {
        // This removes only a delayed poll that is still waiting; requests already sent were
        // registered through terminateOnDeactivate.
        if (_handler != null)
            _handler.removeCallbacks(_poll);
        _attaches.onDeactivate();
        super.onDeactivate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _attaches.onActivityResult(requestCode, resultCode, data);
    }

    public void updateChatAfterConnectionError() {
        // A retry polls at once; poll first removes any delayed poll that is waiting.
        poll();
    }

    /** Picks a photo and attaches it to the chat. */
    public void attachPhoto() {
        _attaches.showImageChooser();
    }

    /** Says bye to the lady; the chat closes once the server has it. */
    public void onEndChatClick() {
        // On a failure the chat stays open and the dialog is shown; on 200 the transcript is
        // dropped from ActiveChats, so reopening this chat starts with no lines and lastSeqId 0.
        terminateOnDeactivate(ApiServer.instance().chatBye(_profile.id(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (code != 200) {
                    showConnectionErrorDialog();
                    return;
                }
                ActiveChats.close(_profile.id());
                activity().finish();
            }
        }).inForeGround());
    }

    public boolean smileysShown() {
        return _smileysShown;
    }

    public void hideKeyboardAndSmileys() {
        InputMethodManager keyboard = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs _chatView's window token, so the views must already exist. The smileys panel is
        // closed through toggleSmileys, and only when it is open.
        keyboard.hideSoftInputFromWindow(_chatView.getWindowToken(), 0);
        if (_smileysShown)
            toggleSmileys();
    }

    public int inputViewHeight() {
        // Reads the laid-out height, which is 0 until the input row has been laid out.
        return _chatView.findViewById(R.id.chat_input_row).getHeight();
    }

    /** Called by the attached photos strip while it is dragged; screens with a swipe switch it. */
    public void setParentSwipeEnabled(boolean enabled) {
    }

    /**
     * Failures of attached photos use the same connection error dialog as the chat.
     */
    public void onAttachError() {
        showConnectionErrorDialog();
    }

    private void createChatViews() {
        Activity activity = activity();
        _chatView = LayoutInflater.from(activity).inflate(R.layout.view_chat, null);
        // The adapter wraps transcript.lines directly, so a line appears once it is added to that
        // list and notifyDataSetChanged is called.
        _adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, _transcript.lines);
        ((ListView) _chatView.findViewById(R.id.chat_list)).setAdapter(_adapter);
        new ViewClickHandler(this, _chatView, R.id.chat_send) {
            @Override
            public void handleClick() {
                send();
            }
        };
        new ViewClickHandler(this, _chatView, R.id.chat_smileys) {
            @Override
            public void handleClick() {
                toggleSmileys();
            }
        };
        _attaches.setActivity(activity);
        ((android.view.ViewGroup) _chatView.findViewById(R.id.chat_attaches)).addView(_attaches.view().view());
        setChatViews(_chatView, smileysView());
        // Using the main looper makes delayed polls run on the UI thread, where addMessage updates
        // the adapter.
        _handler = new Handler(Looper.getMainLooper());
        _poll = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };
    }

    /** The smileys the storage holds; a click puts the smiley's code into the input. */
    private View smileysView() {
        final List<String> codes = new ArrayList<String>();
        // If the storage has no smileys yet the grid is empty; the codes are read only when the
        // views are built, so smileys loaded later appear only after a rebuild.
        if (SmileyStorage.instance().smileys() != null) {
            for (BasicSmiley smiley : SmileyStorage.instance().smileys().smileys())
                codes.add(smiley.code());
        }
        GridView grid = (GridView) LayoutInflater.from(activity()).inflate(R.layout.view_chat_smileys, null);
        grid.setAdapter(new ArrayAdapter<String>(activity(), android.R.layout.simple_list_item_1, codes));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is added at the end of the input's text, wherever the cursor is.
                input().append(codes.get(position));
            }
        });
        return grid;
    }

    private void toggleSmileys() {
        _smileysShown = !_smileysShown;
        showSmileysPanel(_smileysShown);
    }

    private EditText input() {
        return (EditText) _chatView.findViewById(R.id.chat_input);
    }

    private void send() {
        final String text = input().getText().toString().trim();
        // Blank or whitespace-only input sends nothing; the trimmed text is both what is sent and
        // what is shown.
        if (text.isEmpty())
            return;
        terminateOnDeactivate(ApiServer.instance().chatMessage(_profile.id(), text, null, null, null, new ApiReceiver<CheckoutDetails>() {
            @Override
            public void receive(int code, CheckoutDetails data, ErrorList errors) {
                if (code != 200) {
                    showConnectionErrorDialog();
                    return;
                }
                // The input is cleared only after a 200, so text from a failed send stays in the
                // field; the line is shown under the current user's name.
                input().setText("");
                addMessage(AuthManager.instance().currentUser().name(), text);
            }
        }).inForeGround());
    }

    /** Asks for the lady's messages after the last one seen, then asks again a little later. */
    private void poll() {
        // Removing the waiting poll first keeps a single delayed poll queued when poll is called
        // again, for example from a retry.
        _handler.removeCallbacks(_poll);
        terminateOnDeactivate(ApiServer.instance().getNotifications(Collections.singletonList(_profile.id()),
                Collections.singletonMap(NotificationType.Chat, _transcript.lastSeqId), new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> notifications, ErrorList errors) {
                if (code == 200 && notifications != null) {
                    boolean received = false;
                    for (Notification notification : notifications) {
                        // Other members' notifications and any at or below lastSeqId are skipped,
                        // so a repeat is never added twice. Example: with lastSeqId 5 and seqIds
                        // 5, 6, 8 in that order, 6 and 8 are added and lastSeqId ends at 8.
                        if (notification.memberId() != _profile.id() || notification.seqId() <= _transcript.lastSeqId)
                            continue;
                        _transcript.lastSeqId = notification.seqId();
                        addMessage(_profile.name(), notification.message());
                        received = true;
                    }
                    // chatRead is sent once per poll that added something, in the background, and
                    // its answer is ignored.
                    if (received)
                        terminateOnDeactivate(ApiServer.instance().chatRead(_profile.id(), new ApiReceiver<EmptyResponse>() {
                            @Override
                            public void receive(int code, EmptyResponse data, ErrorList errors) {
                            }
                        }).inBackGround());
                }
                // The next poll is scheduled whatever the answer, errors included, but only while
                // the screen is active, so deactivation ends the chain.
                if (isActive())
                    _handler.postDelayed(_poll, POLL_INTERVAL);
            }
        }).inBackGround());
    }

    private void addMessage(String from, String text) {
        // The line is formatted from the chat_message resource with the sender's name and the
        // text.
        _transcript.lines.add(activity().getString(R.string.chat_message, from, text));
        _adapter.notifyDataSetChanged();
    }
}
