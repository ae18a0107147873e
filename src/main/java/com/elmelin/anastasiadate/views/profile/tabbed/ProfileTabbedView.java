/*
 * Builds a strip of three icon-and-label tab buttons (details, photos, interview) above a content
 * area, and passes taps on them to the controller. Each button takes its index from the strip's
 * child count when it is added, so the order of the addTabButton calls sets the indexes 0, 1 and
 * 2. Tapping the highlighted tab asks the controller to change focus. Tapping any other tab asks
 * it to focus the bottom and to select that index. The click handler changes neither the highlight
 * nor the content itself: only setActiveTab and setDataView do that.
 */
package com.elmelin.anastasiadate.views.profile.tabbed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.tab.TabbedView;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

public class ProfileTabbedView extends BasicView<ProfileTabbedViewControllerInterface> implements TabbedView {

    private ViewGroup _tabs;
    private ViewGroup _data;
    /**
     * The highlighted button, or null when no tab is active; a click compares against it to
     * recognise a repeat tap.
     */
    private View _selectedTab;

    protected ProfileTabbedView(ProfileTabbedViewControllerInterface controller) {
        super(controller, R.layout.view_profile_tabbed);

        _tabs = (ViewGroup)view().findViewById(R.id.tabs_layout);
        _data = (ViewGroup)view().findViewById(R.id.data_layout);

        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_details),
                R.string.tab_details_button);
        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_photos),
                R.string.tab_photos_button);
        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_interview),
                R.string.tab_interview_button);
    }

    private void addTabButton(int iconId, final int textId) {
        final View buttonView = LayoutUtils.inflateLayout(controller().activity(),
                ResourcesUtils.getSpecializedResourceID(controller().activity(), R.layout.tab_button));

        // Read before addView at the end of this method, so the first button gets 0, the second 1
        // and the third 2.
        final int tabIndex = _tabs.getChildCount();
        buttonView.setOnClickListener(new ViewClickHandler(null) {
            @Override
            public void handleClick() {
                // View does not override equals, so this checks that the tapped button is the very
                // instance currently marked selected.
                if (_selectedTab != null && _selectedTab.equals(buttonView)) {
                    controller().changeFocus();
                } else {
                    controller().focusBottom();
                    controller().selectTab(tabIndex);
                }
            }
        });

        TextView nameView = (TextView)buttonView.findViewById(R.id.tab_button_name);
        nameView.setBackgroundResource(iconId);
        nameView.setText(textId);

        // getDimension returns pixels as a float, and the cast below drops the fraction.
        float height = controller().activity().getResources().getDimension(R.dimen.tab_height);

        // Every button gets the same weight of 1, so all tabs share the strip's space in the same
        // way.
        _tabs.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height, 1));
    }

    public void resetDataView() {
        _data.removeAllViews();
    }

    public void setDataView(View dataView) {
        _data.removeAllViews();
        _data.addView(dataView);
    }

    /**
     * tabIndex must be -1 to clear the highlight, or the index of an added tab. The old selection
     * is always unselected first, so at most one tab stays selected.
     */
    public void setActiveTab(int tabIndex) {
        if (_selectedTab != null) {
            _selectedTab.setSelected(false);
        }
        if (tabIndex != -1) {
            _selectedTab = _tabs.getChildAt(tabIndex);
            _selectedTab.setSelected(true);
        } else {
            _selectedTab = null;
        }
    }
}
