// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.lists.dataset;

import com.qulix.mdtlib.subscription.RunnableSubscription;

import java.util.List;

/**
 * The data shown by a list adapter. setData and appendData copy the given elements into the list
 * given to the constructor, which is the storage. Every change runs onChanged().
 */
public class ListDataSet<T> {

    private final List<T> _data;
    private final RunnableSubscription _onChanged = new RunnableSubscription();

    /** Uses the given list as the storage; it is changed by setData and appendData. */
    public ListDataSet(List<T> data) {
        _data = data;
    }

    public int size() {
        return _data.size();
    }

    public T get(int index) {
        return _data.get(index);
    }

    /** Replaces all elements; null clears the set. */
    public void setData(List<T> data) {
        _data.clear();
        if (data != null)
            _data.addAll(data);
        _onChanged.run();
    }

    /** Adds elements at the end; null adds nothing. */
    public void appendData(List<T> data) {
        if (data != null)
            _data.addAll(data);
        _onChanged.run();
    }

    /** Run after every change of the elements. */
    public RunnableSubscription onChanged() {
        return _onChanged;
    }
}
