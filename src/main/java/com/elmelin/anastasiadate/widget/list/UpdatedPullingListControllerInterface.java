package com.elmelin.anastasiadate.widget.list;

import com.elmelin.anastasiadate.widget.list.sort.SortController;

/**
 * The owner of an UpdatedPullingList: loads the first page on refresh, the next one on nextData, and
 * keeps the chosen sort and the scroll position.
 */
public interface UpdatedPullingListControllerInterface<DataType> extends SortController {

    void refresh();

    void nextData();

    boolean hasMoreData();

    void onSelected(DataType data);

    int selected();

    int offset();
}
