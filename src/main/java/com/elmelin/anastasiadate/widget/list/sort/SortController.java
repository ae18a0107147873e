package com.elmelin.anastasiadate.widget.list.sort;

/**
 * Keeps the sort a list is loaded with.
 */
public interface SortController {

    DataSort defaultSort();

    DataSort currentSort();

    void updateSort(DataSort sort);
}
