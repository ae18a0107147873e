/*
 * Fills a radio group with one button per server, checks the current one, and passes each later
 * choice to the controller.
 */
package com.elmelin.anastasiadate.views.preferences;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.qulix.mdtlib.views.BasicView;

import java.util.List;

/**
 * The API preferences screen: one radio button per server, the current one checked.
 */
public class PreferencesView extends BasicView<PreferencesViewController> {

    public PreferencesView(PreferencesViewController controller, final List<RemoteServer> servers, RemoteServer current) {
        super(controller, R.layout.view_preferences);

        RadioGroup group = (RadioGroup) view().findViewById(R.id.preferences_servers);
        for (int i = 0; i < servers.size(); i++) {
            RadioButton button = new RadioButton(controller.activity());
            // Ids start at 1 so that checkedId - 1 maps back to the list index; for example the
            // third server gets id 3, and checking it sends servers.get(2).
            button.setId(i + 1);
            button.setText(servers.get(i).name());
            group.addView(button);
            // The current server is found by equals; if none matches, no button starts checked.
            // This runs before the listener is set, so the initial check does not call
            // onServerChosen.
            if (servers.get(i).equals(current))
                group.check(button.getId());
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the selection is cleared; the guard skips that and
                // any other non-positive id.
                if (checkedId > 0)
                    controller().onServerChosen(servers.get(checkedId - 1));
            }
        });
    }
}
