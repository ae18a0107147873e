package com.elmelin.anastasiadate.widget.tab;

import android.view.View;

/**
 * A view with tab buttons above one content area that shows the selected tab's view.
 */
public interface TabbedView {
    void setDataView(View dataView);

    /** Marks the tab at tabIndex selected; -1 selects none. */
    void setActiveTab(int tabIndex);
}
