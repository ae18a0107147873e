package com.elmelin.anastasiadate.views.search.settings;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.List;

/**
 * The search settings: the criteria rows and the search button. A search shows the matching
 * ladies on a new root screen.
 */
public class SearchSettingsViewController extends ADBasicViewController<SearchSettingsView> {

    @Override
    protected SearchSettingsView spawnView() {
        return new SearchSettingsView(this);
    }

    public void onSearch(List<SerializablePair<String, String>> filters) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(filters),
                activity(), AnastasiaDateActivity.FLAG_NEW_ROOT);
    }
}
