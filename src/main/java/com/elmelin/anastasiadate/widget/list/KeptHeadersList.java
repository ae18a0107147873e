/*
 * Wraps a ListView fed by a grouped adapter and lays a panel over it that keeps group headers
 * pinned at the top while scrolling. A scroll listener runs two callbacks, one while scrolling and
 * one when scrolling stops. Both take the adapter's second-header position and pass it to
 * updateHeadersPanel, which pins or unpins that header depending on the scroll direction.
 * setAdapter must be called before the data methods or any scrolling, since they all go through
 * _adapter. keepFirstHeader pins the first header after each adapter update.
 */
package com.elmelin.anastasiadate.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.GroupedDataAdapter;
import com.elmelin.anastasiadate.widget.ListScrollListener;
import com.elmelin.anastasiadate.widget.ScrolledHeadersPanel;
import com.qulix.mdtlib.lists.ListItem;
import com.qulix.mdtlib.utils.LayoutUtils;

import java.util.List;

public class KeptHeadersList<DataType, Item extends ListItem<DataType>> extends FrameLayout {
    private View _baseView;
    private ListView _list;
    private ScrolledHeadersPanel _scrolledHeadersPanel;
    private ListScrollListener _listScrollListener;

    private GroupedDataAdapter<DataType, Item> _adapter;

    public KeptHeadersList(final Context context) {
        super(context);
        initialize(context);
    }

    public KeptHeadersList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public KeptHeadersList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Pins header 0 unless the panel already shows it, so repeated calls add it once.
     */
    public void keepFirstHeader() {
        if (!_scrolledHeadersPanel.isDisplayed(0)){
            _scrolledHeadersPanel.addHeader(0, _adapter.getHeaderName(0));
        }
    }

    /**
     * Notifies the list of changed data, then makes sure the first header is pinned.
     */
    public void updateAdapter() {
        _adapter.notifyDataSetChanged();
        keepFirstHeader();
    }

    public void clearAdapter() {
        _adapter.clear();
    }

    public void addData(String header, List<DataType> data) {
        _adapter.addData(header, data);
    }

    public void setAdapter(GroupedDataAdapter<DataType, Item> adapter) {
        _adapter = adapter;
        _list.setAdapter(adapter);
    }

    public GroupedDataAdapter<DataType, Item> getAdapter() {
        return _adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        _list.setOnItemClickListener(listener);
    }

    private void initialize(final Context context) {
        // Inflates the base layout and adds it as a child of this frame; the list and the header
        // panel are looked up inside it.
        addView(_baseView = LayoutUtils.inflateLayout(context, R.layout.frame_kept_headers_list));
        _list = (ListView) _baseView.findViewById(R.id.list);
        configureListScrollListener();
        _scrolledHeadersPanel = (ScrolledHeadersPanel) _baseView.findViewById(R.id.headers_panel);
        // Starts the panel empty, so it holds only headers added by this class.
        _scrolledHeadersPanel.removeAllViews();
    }

    private void configureListScrollListener() {
        _listScrollListener = new ListScrollListener(_list);
        _listScrollListener.setOnScrollRunnable(onScrollRunnable());
        _listScrollListener.setOnScrollStoppedRunnable(onScrollStoppedRunnable());
        _list.setOnScrollListener(_listScrollListener);
    }

    private Runnable onScrollStoppedRunnable() {
        return new Runnable() {
            public void run() {
                final int firstItemPositionAfterHeader = _adapter.getSecondHeaderPosition();
                updateHeadersPanel(firstItemPositionAfterHeader);
                // Resetting the direction means the next scroll starts with neither direction set.
                _listScrollListener.resetDirection();
            }

        };
    }

    private Runnable onScrollRunnable() {
        return new Runnable() {

            public void run() {
                // With an empty adapter, position 0 is used instead of asking the adapter for a
                // second header.
                final int firstItemPositionAfterHeader = _adapter.getCount() > 0 ? _adapter.getSecondHeaderPosition() : 0;
                updateHeadersPanel(firstItemPositionAfterHeader);
            }

        };
    }

    /**
     * Scrolling up pins the second header when it has already scrolled above the first visible
     * row. It also pins the header once that row's top reaches the panel's bottom edge: with a 40
     * px panel and a row top of 30 px, 30 <= 40, so the header is added.
     */
    private void onScrollUp(final int firstItemPositionAfterHeader) {
        if ((firstItemPositionAfterHeader < _list.getFirstVisiblePosition()) && !_scrolledHeadersPanel.isDisplayed(firstItemPositionAfterHeader)) {
            String headerName = _adapter.getHeaderName(firstItemPositionAfterHeader);
            _scrolledHeadersPanel.addHeader(firstItemPositionAfterHeader, headerName);
        }
        if (_list.getFirstVisiblePosition() <= firstItemPositionAfterHeader && firstItemPositionAfterHeader <= _list.getLastVisiblePosition()) {
            // getChildAt counts only visible children, so the adapter position is shifted:
            // position 12 with first visible 10 gives child 2.
            View subsequentHeaderItemView = _list.getChildAt(firstItemPositionAfterHeader - _list.getFirstVisiblePosition());
            if (subsequentHeaderItemView != null && subsequentHeaderItemView.getTop() <= _scrolledHeadersPanel.getHeight()) {
                if (!_scrolledHeadersPanel.isDisplayed(firstItemPositionAfterHeader)) {
                    String headerName = _adapter.getHeaderName(firstItemPositionAfterHeader);
                    _scrolledHeadersPanel.addHeader(firstItemPositionAfterHeader, headerName);
                }
            }
        }
    }

    /**
     * Scrolling down unpins the second header once it lies below the last visible row. It is also
     * unpinned when the row's bottom is at or below the panel's height.
     */
    private void onScrollDown(final int firstItemPositionAfterHeader) {
        if (firstItemPositionAfterHeader > _list.getLastVisiblePosition()) {
            _scrolledHeadersPanel.removeHeader(firstItemPositionAfterHeader);
        }
        if (_list.getFirstVisiblePosition() <= firstItemPositionAfterHeader && firstItemPositionAfterHeader <= _list.getLastVisiblePosition()) {
            View subsequentHeaderItemView = _list.getChildAt(firstItemPositionAfterHeader - _list.getFirstVisiblePosition());
            if (subsequentHeaderItemView != null && subsequentHeaderItemView.getBottom() >= _scrolledHeadersPanel.getHeight()) {
                _scrolledHeadersPanel.removeHeader(firstItemPositionAfterHeader);
            }
        }
    }

    /**
     * When the listener reports neither direction, the panel is left unchanged.
     */
    private void updateHeadersPanel(final int firstItemPositionAfterHeader) {
        if (_listScrollListener.isScrollUp()) {
            onScrollUp(firstItemPositionAfterHeader);
        } else if (_listScrollListener.isScrollDown()) {
            onScrollDown(firstItemPositionAfterHeader);
        }
    }

}
