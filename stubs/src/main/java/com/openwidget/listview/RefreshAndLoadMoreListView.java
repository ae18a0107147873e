// Stands in for the outside list widget com.openwidget.listview.RefreshAndLoadMoreListView
// (pull-to-refresh and load-more ListView), written for this app from its caller UpdatedPullingList.
package com.openwidget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnRefreshListener for fresh data on refresh() and its OnLoadMoreListener
 * for the next page when the last row comes into sight and the DataProvider has more. A pull past the
 * top (overscroll) is reported to the OnOverScrolledListener, a scroll down to the OnDownScrolledListener.
 */
public class RefreshAndLoadMoreListView extends ListView {

    public enum Style { Light, Dark }

    public interface OnRefreshListener { void onRefresh(); }

    public interface OnLoadMoreListener { void onLoadMore(); }

    public interface DataProvider { boolean hasMore(); }

    public interface OnOverScrolledListener { void onOverScrolled(); }

    public interface OnDownScrolledListener { void onDownScrolled(); }

    private OnRefreshListener      _refreshListener;
    private OnLoadMoreListener     _loadMoreListener;
    private DataProvider           _dataProvider;
    private OnOverScrolledListener _overScrolledListener;
    private OnDownScrolledListener _downScrolledListener;
    private int                    _additionalHeaders;
    private boolean                _refreshing;
    private boolean                _loadingMore;
    private int                    _lastFirstVisible;

    public RefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (firstVisible > _lastFirstVisible && _downScrolledListener != null)
                    _downScrolledListener.onDownScrolled();
                _lastFirstVisible = firstVisible;
                if (firstVisible + visibleCount >= totalCount && totalCount > getHeaderViewsCount())
                    loadMoreIfNeeded();
            }
        });
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (deltaY < 0 && scrollY <= 0 && _overScrolledListener != null)
            _overScrolledListener.onOverScrolled();
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                                  maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /** The pull-to-refresh gesture: asks the refresh listener for fresh data unless a refresh runs. */
    public void refresh() {
        if (_refreshing || _refreshListener == null)
            return;
        _refreshing = true;
        _refreshListener.onRefresh();
    }

    public void completeRefreshing() {
        _refreshing = false;
    }

    public void completeLoadMore() {
        _loadingMore = false;
    }

    private void loadMoreIfNeeded() {
        if (_refreshing || _loadingMore || _loadMoreListener == null || _dataProvider == null || !_dataProvider.hasMore())
            return;
        _loadingMore = true;
        _loadMoreListener.onLoadMore();
    }

    public void setHeaderStyle(Style style) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        _refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        _loadMoreListener = listener;
    }

    public void setDataProvider(DataProvider provider) {
        _dataProvider = provider;
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        _overScrolledListener = listener;
    }

    public void setOnDownScrolledListener(OnDownScrolledListener listener) {
        _downScrolledListener = listener;
    }

    public int getAdditionalHeadersCount() {
        return _additionalHeaders;
    }

    public void addAdditionalHeaderView(View view) {
        addHeaderView(view);
        _additionalHeaders++;
    }

    public void removeAdditionalHeaderView(View view) {
        if (removeHeaderView(view))
            _additionalHeaders--;
    }
}
