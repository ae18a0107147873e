/*
 * Builds and shows a focusable popup from a list of chat notifications. It groups them by
 * memberId, counting each lady's messages and keeping the last name seen for her, and shows one
 * text row per lady. Picking a row dismisses the popup, fetches her profile in the foreground and,
 * on success, starts an activity with a live chat controller for her. The caller's dismiss
 * listener is attached, and the shown PopupWindow is returned.
 */
package com.elmelin.anastasiadate.views.live;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A popup under the bar listing the ladies whose chat messages the bar counts, each with how many
 * she sent, centred on the anchor x; a row opens her chat.
 */
public final class ActiveChatsPopup {

    private ActiveChatsPopup() {
    }

    public static PopupWindow show(final Activity activity, View parent, int anchor, List<Notification> chatMessages,
                                   PopupWindow.OnDismissListener onDismiss) {
        // If one lady's notifications carry different names, each later put replaces the earlier
        // one, so her row shows the name from her last notification in the list.
        Map<Long, String> names = new HashMap<Long, String>();
        // In the order each lady's first message came.
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        for (Notification message : chatMessages) {
            names.put(message.memberId(), message.memberName());
            // Example: notifications from ids 7, 9 and 7 give counts {7=2, 9=1}, kept in that
            // order, so the rows read lady 7 then lady 9.
            counts.put(message.memberId(), counts.containsKey(message.memberId()) ? counts.get(message.memberId()) + 1 : 1);
        }
        final List<Long> ladies = new ArrayList<Long>(counts.keySet());
        List<String> rows = new ArrayList<String>();
        for (Long lady : ladies)
            rows.add(activity.getString(R.string.active_chat_row, names.get(lady), counts.get(lady)));
        // An empty list shows one placeholder row; ladies stays empty, so clicking that row only
        // dismisses the popup.
        if (rows.isEmpty())
            rows.add(activity.getString(R.string.no_active_chats));

        View content = LayoutInflater.from(activity).inflate(R.layout.popup_active_chats, null);
        ListView list = (ListView) content.findViewById(R.id.active_chats_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        int width = (int) activity.getResources().getDimension(R.dimen.active_chats_popup_width);
        // The width comes from a dimension resource and the height wraps the list; the last
        // argument makes the popup focusable.
        final PopupWindow popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popup.dismiss();
                // The bound check skips the placeholder row, since position 0 is not less than
                // ladies.size() when it is 0.
                if (position < ladies.size())
                    ProfileManager.instance().getProfileInForeground(ladies.get(position), new ApiReceiver<MemberProfile>() {
                        @Override
                        public void receive(int code, MemberProfile lady, ErrorList errors) {
                            // A failed fetch or a null profile opens nothing and shows no error;
                            // the popup is already gone by then.
                            if (code == 200 && lady != null)
                                AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                                        new LiveChatViewController(lady, false), activity);
                        }
                    });
            }
        });
        popup.setOnDismissListener(onDismiss);
        int barHeight = (int) activity.getResources().getDimension(R.dimen.action_bar_height);
        // The popup is centred on anchor and clamped to the left edge: with width 300, anchor 100
        // gives max(0, -50) = 0 and anchor 400 gives 250. Its top sits one bar height below the
        // top of the window.
        popup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, Math.max(0, anchor - width / 2), barHeight);
        return popup;
    }
}
