/*
 * Owns one inflated list view and the growing list of loaded ladies behind its adapter. setLadies
 * must come first: it installs the first page, the total and the Pages source, and resets the page
 * count to 1. After that, the list view's load-more callback asks Pages for the next page in the
 * background and appends it. hasMore compares the number loaded with the last total reported.
 */
package com.elmelin.anastasiadate.views.search.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.openwidget.listview.RefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of ladies (photo, name, age, online mark) for search results, online ladies and
 * contacts. A tapped lady goes to the receiver; an empty list says so. The next page is asked for
 * when the last row comes into sight, until the list holds the total.
 */
public class LadiesList {
    /** Asks for a page (from 1) of the list's ladies. */
    public interface Pages {
        /**
         * onLoadMore starts the returned executor with inBackGround; the receiver gets that page's
         * members and the current total.
         */
        RequestExecutor page(int number, ApiReceiver<LadyList> receiver);
    }

    private final View _view;
    /**
     * All loaded ladies in page order; both the adapter and the click handler index into this
     * list.
     */
    private final List<Member> _ladies = new ArrayList<Member>();
    /**
     * Total reported by the server, refreshed from each page.
     */
    private int _total;
    /**
     * Number of pages appended so far; the next request asks for one more.
     */
    private int _loadedPages;
    /**
     * Null until setLadies is called, and hasMore stays false while it is null.
     */
    private Pages _pages;
    private final BaseAdapter _adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return _ladies.size();
        }

        @Override
        public Object getItem(int position) {
            return _ladies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the ladies' ids.
            return _ladies.get(position).id();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as it is and only refilled by showLady.
            if (row == null)
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lady, parent, false);
            showLady(row, _ladies.get(position));
            return row;
        }
    };

    public LadiesList(Context context, final Receiver<Member> onLadyClick) {
        _view = LayoutInflater.from(context).inflate(R.layout.view_ladies_list, null);
        final RefreshAndLoadMoreListView list = (RefreshAndLoadMoreListView) _view.findViewById(R.id.ladies_list);
        list.setAdapter(_adapter);
        list.setDataProvider(new RefreshAndLoadMoreListView.DataProvider() {
            @Override
            public boolean hasMore() {
                // For example, a total of 45 with 40 loaded gives true; with 45 loaded it gives
                // false.
                return _pages != null && _ladies.size() < _total;
            }
        });
        list.setOnLoadMoreListener(new RefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After setLadies, _loadedPages is 1, so the first load asks for page 2.
                _pages.page(_loadedPages + 1, new ApiReceiver<LadyList>() {
                    @Override
                    public void receive(int code, LadyList ladies, ErrorList errors) {
                        // On failure the page count does not advance, so the next load asks for
                        // the same page again.
                        if (code == 200 && ladies != null) {
                            _loadedPages++;
                            // The total is taken from every page, so a changed total moves the
                            // point where loading stops.
                            _total = ladies.total();
                            _ladies.addAll(ladies.members());
                            _adapter.notifyDataSetChanged();
                        }
                        // Called on both success and failure, so the list view always leaves its
                        // loading state.
                        list.completeLoadMore();
                    }
                }).inBackGround();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onLadyClick.receive(_ladies.get(position));
            }
        });
    }

    public View view() {
        return _view;
    }

    /** Shows the first page of the ladies; pages gives the next ones. */
    public void setLadies(LadyList firstPage, Pages pages) {
        // Replaces anything loaded before, so a new list starts over from its first page.
        _ladies.clear();
        _ladies.addAll(firstPage.members());
        _total = firstPage.total();
        _loadedPages = 1;
        _pages = pages;
        _adapter.notifyDataSetChanged();
        // The empty notice depends only on the first page.
        _view.findViewById(R.id.ladies_empty).setVisibility(_ladies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static void showLady(View row, Member lady) {
        LazyLoadImageView photo = (LazyLoadImageView) row.findViewById(R.id.lady_photo);
        photo.setDefault(R.drawable.lady_photo_default);
        // A null or empty photo URL shows the default image and sends no request.
        if (lady.photoUri() != null && lady.photoUri().length() > 0)
            photo.setRequestedImage(new ImageCachedFromUrl(new ImageFromUrl(lady.photoUri())));
        else
            photo.setImageResource(R.drawable.lady_photo_default);
        ((TextView) row.findViewById(R.id.lady_name)).setText(lady.name());
        ((TextView) row.findViewById(R.id.lady_age)).setText(row.getContext().getString(R.string.lady_age, lady.age()));
        // availability 1 is online
        row.findViewById(R.id.lady_online).setVisibility(lady.availability() == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
