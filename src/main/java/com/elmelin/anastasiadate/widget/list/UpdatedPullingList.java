/*
 * Renders a pull-to-refresh, load-more list whose rows come from a subclass factory, with a
 * tappable "sort by" header that opens a single-choice dialog of the given sorts. init wires
 * everything to the controller. It applies the stored or default sort and builds the adapter over
 * a shared data set. It routes item clicks, refresh, more-data checks and paging to the
 * controller, then either starts a refresh or restores a saved scroll spot. The chosen sort's key
 * is saved to shared preferences for defaultSortBy to read back. refresh, add and restoreData feed
 * data back and close the matching loading state.
 */
package com.elmelin.anastasiadate.widget.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.SortController;
import com.openwidget.listview.RefreshAndLoadMoreListView;
import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.lists.ListItem;
import com.qulix.mdtlib.lists.ListSettings;
import com.qulix.mdtlib.lists.dataset.ListDataSet;

import java.util.LinkedList;
import java.util.List;

public abstract class UpdatedPullingList<DataType, ListItemType extends ListItem<DataType>> extends LinearLayout {

    private BaseAdapter _adapter;
    private ListDataSet<DataType> _dataSet;
    private RefreshAndLoadMoreListView _listView;

    private TextView _sortByTextView;
    private DataSort[] _sorts;

    public UpdatedPullingList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.updated_pulling_list, this);

        _listView = (RefreshAndLoadMoreListView) findViewById(R.id.list_view);
        _listView.setDividerHeight(0);

        _dataSet = new ListDataSet<DataType>(new LinkedList<DataType>());

        // Inflated without a parent; it becomes an extra list header only when the list reports an
        // overscroll and there is more than one sort.
        _sortByTextView = (TextView) LayoutInflater.from(getContext()).inflate(ResourcesUtils.getSpecializedResourceID(getContext(), R.layout.sort_by), null);
    }

    /**
     * Reads from the preferences file named by the default sort's preferencesSortKey, under this
     * class's simple name. An empty or absent value falls back to the default sort; otherwise
     * fromString maps the stored key back to a sort.
     */
    protected DataSort defaultSortBy(SortController sortController) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(sortController.defaultSort().preferencesSortKey(), Context.MODE_PRIVATE);
        String sortKey = sharedPreferences.getString(UpdatedPullingList.class.getSimpleName(), "");
        if (TextUtils.isEmpty(sortKey))
            return sortController.defaultSort();
        return sortController.defaultSort().fromString(sortKey);
    }

    public void setHeaderStyle(RefreshAndLoadMoreListView.Style style) {
        _listView.setHeaderStyle(style);
    }

    private void configureSort(final UpdatedPullingListControllerInterface<DataType> controller, final DataSort[] sorts) {
        _sorts = sorts;
        // The controller doubles as the SortController, so the restored sort is applied and saved
        // before init sets up the adapter or starts loading.
        updateSort(controller, defaultSortBy(controller));

        _sortByTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = null;
                // On Honeycomb and later the dialog uses the Holo light dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ContextThemeWrapper context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                    builder = new AlertDialog.Builder(context);
                } else {
                    builder = new AlertDialog.Builder(getContext());
                }
                builder.setTitle(R.string.sort_by_title);

                // Preselects the row of the controller's current sort.
                builder.setSingleChoiceItems(sortTitles(), currentSortIndex(controller.currentSort()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a sort applies and saves it, reloads data through the
                        // controller, updates the header label and closes the dialog.
                        updateSort(controller, _sorts[which]);
                        controller.refresh();
                        updateSortByText(controller.currentSort().title(getContext()));
                        dialog.dismiss();
                    }
                });
                builder.setTitle(R.string.sort_by_title);
                builder.show();
            }
        });
    }

    private String[] sortTitles() {
        int length = _sorts.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++)
            result[i] = _sorts[i].title(getContext());
        return result;
    }

    /**
     * Matches by identity; if the current sort is not in _sorts, row 0 is preselected.
     */
    private int currentSortIndex(DataSort current) {
        for (int i = 0; i < _sorts.length; i++)
            if (_sorts[i] == current)
                return i;
        return 0;
    }

    protected void updateSort(SortController sortController, DataSort sort) {
        sortController.updateSort(sort);
        // The file is named by the current sort's preferencesSortKey, while defaultSortBy reads
        // the file named by the default sort's key.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(sortController.currentSort().preferencesSortKey(), Context.MODE_PRIVATE).edit();
        editor.putString(UpdatedPullingList.class.getSimpleName(), sortController.currentSort().key());
        // commit writes synchronously, so the choice is stored before the label changes.
        editor.commit();
        updateSortByText(sortController.currentSort().title(getContext()));
    }

    private void updateSortByText(final String text) {
        // The sort_by string is joined directly to the title, so any spacing must come from the
        // resource.
        _sortByTextView.setText(getContext().getString(R.string.sort_by) + text);
    }

    protected abstract Factory<ListItemType> listItemFactory();

    public void init(final UpdatedPullingListControllerInterface<DataType> controller, final boolean doRefresh, final DataSort[] sorts) {
        configureSort(controller, sorts);

        // The adapter reads the same _dataSet that setData and add replace or extend, so those
        // methods only need to notify it.
        _adapter = ListSettings.create(_dataSet, listItemFactory(), null);
        _listView.setAdapter(_adapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
                // List positions count header views before the first data row, so they are
                // subtracted: with two headers, position 3 maps to data item 1.
                controller.onSelected(_dataSet.get(position - _listView.getHeaderViewsCount()));
            }
        });

        _listView.setOnOverScrolledListener(new RefreshAndLoadMoreListView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled() {
                // Adds the sort header only when none is attached yet and there are at least two
                // sorts to choose from.
                if (_listView.getAdditionalHeadersCount() == 0 && _sorts.length > 1)
                    _listView.addAdditionalHeaderView(_sortByTextView);
            }
        });

        _listView.setOnDownScrolledListener(new RefreshAndLoadMoreListView.OnDownScrolledListener() {
            @Override
            public void onDownScrolled() {
                // Takes the sort header away again when the list scrolls down.
                if (_listView.getAdditionalHeadersCount() > 0 && _sorts.length > 1)
                    _listView.removeAdditionalHeaderView(_sortByTextView);
            }
        });

        _listView.setOnRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.refresh();
            }
        });

        _listView.setDataProvider(new RefreshAndLoadMoreListView.DataProvider() {
            @Override
            public boolean hasMore() {
                return controller.hasMoreData();
            }
        });

        // A fresh start triggers a refresh and turns on paging. Otherwise the list jumps to the
        // controller's saved position and offset, and paging is turned on later by restoreData.
        if (doRefresh) {
            _listView.refresh();
            _listView.setOnLoadMoreListener(() -> controller.nextData());
        } else {
            _listView.setSelectionFromTop(controller.selected(), controller.offset());
        }
    }

    public int getSelection() {
        return _listView.getFirstVisiblePosition();
    }

    public void setBackground(final int color) {
        _listView.setBackgroundColor(color);
    }

    /**
     * Pixel top of the first visible row, negative when it is partly scrolled off; 0 for an empty
     * list.
     */
    public int getOffset() {
        final View childView = _listView.getChildAt(0);
        return childView != null ? childView.getTop() : 0;
    }

    public Runnable onRefreshComplete() {
        return new Runnable() {
            @Override
            public void run() {
                // Drops the sort header after each refresh, so it comes back only on the next
                // overscroll.
                if (_listView.getAdditionalHeadersCount() > 0) {
                    _listView.removeAdditionalHeaderView(_sortByTextView);
                }
                _listView.completeRefreshing();
            }
        };
    }

    public Runnable onLoadMoreComplete() {
        return new Runnable() {

            @Override
            public void run() {
                _listView.completeLoadMore();
            }
        };
    }

    /**
     * Replaces the data, then ends the refresh state.
     */
    public void refresh(final List<DataType> data) {
        setData(data);
        onRefreshComplete().run();
    }

    public void reloadData() {
        _adapter.notifyDataSetChanged();
    }

    public void setData(final List<DataType> data) {
        _dataSet.setData(data);

        _adapter.notifyDataSetChanged();
    }

    /**
     * Sets the data before jumping to the saved position, so the rows exist to scroll to, and only
     * then turns on paging.
     */
    public void restoreData(final UpdatedPullingListControllerInterface<DataType> controller, final List<DataType> data) {
        setData(data);
        _listView.setSelectionFromTop(controller.selected(), controller.offset());
        _listView.setOnLoadMoreListener(() -> controller.nextData());
    }

    /**
     * Appends a page to the existing data, then ends the load-more state.
     */
    public void add(final List<DataType> data) {
        _dataSet.appendData(data);
        _adapter.notifyDataSetChanged();
        onLoadMoreComplete().run();
    }
}
