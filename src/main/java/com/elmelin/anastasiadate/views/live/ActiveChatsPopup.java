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
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup under the bar listing the active chats, centred on the anchor x; a row opens its chat.
 */
public final class ActiveChatsPopup {

    private ActiveChatsPopup() {
    }

    public static PopupWindow show(final Activity activity, View parent, int anchor, PopupWindow.OnDismissListener onDismiss) {
        final List<MemberProfile> ladies = ActiveChats.ladies();
        List<String> names = new ArrayList<String>();
        for (MemberProfile lady : ladies)
            names.add(lady.name());
        if (names.isEmpty())
            names.add(activity.getString(R.string.no_active_chats));

        View content = LayoutInflater.from(activity).inflate(R.layout.popup_active_chats, null);
        ListView list = (ListView) content.findViewById(R.id.active_chats_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        int width = (int) activity.getResources().getDimension(R.dimen.active_chats_popup_width);
        final PopupWindow popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popup.dismiss();
                if (position < ladies.size())
                    AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                            new LiveChatViewController(ladies.get(position), false), activity);
            }
        });
        popup.setOnDismissListener(onDismiss);
        int barHeight = (int) activity.getResources().getDimension(R.dimen.action_bar_height);
        popup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, Math.max(0, anchor - width / 2), barHeight);
        return popup;
    }
}
