package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;

/**
 * The side menu's first item: the client's photo, name, id and VIP label. It is tagged
 * SideMenuTabType.Profile.
 */
public class SideMenuProfileView extends LinearLayout {
    public SideMenuProfileView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setTag(SideMenuTabType.Profile);
        setBackgroundResource(R.drawable.side_menu_item_background);
        LayoutInflater.from(context).inflate(R.layout.side_menu_profile, this, true);
        ((LazyLoadImageView) findViewById(R.id.profile_icon)).setDefault(R.drawable.side_menu_profile_photo);
    }
}
