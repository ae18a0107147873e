/*
 * Inflates one details cell when constructed and writes the DetailsData title and value into its
 * two text views straight away. The caller then takes the finished view from getItem and places
 * it.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.utils.LayoutUtils;

/**
 * A grid cell that shows one detail's title above its value.
 */
public class ProfileDetailsItem {
    private final View _item;

    public ProfileDetailsItem(Context context, DetailsData data) {
        _item = LayoutUtils.inflateLayout(context, R.layout.view_profile_details_item);
        ((TextView) _item.findViewById(R.id.details_title)).setText(data.title());
        ((TextView) _item.findViewById(R.id.details_value)).setText(data.value());
    }

    public View getItem() {
        return _item;
    }
}
