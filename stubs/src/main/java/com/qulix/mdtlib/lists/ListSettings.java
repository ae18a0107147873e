// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.lists.dataset.ListDataSet;

/**
 * Builds list adapters over a ListDataSet. Rows are ListItems made by a factory; recycled row
 * views keep their item, which is bound to the new data.
 */
public final class ListSettings {

    private ListSettings() {
    }

    public static <T, ItemType extends ListItem<T>> BaseAdapter create(ListDataSet<T> dataSet,
                                                                       Factory<ItemType> itemFactory) {
        return create(dataSet, itemFactory, null);
    }

    /**
     * onItemUpdated, if not null, receives each item right after it has been bound to its data.
     */
    public static <T, ItemType extends ListItem<T>> BaseAdapter create(ListDataSet<T> dataSet,
                                                                       Factory<ItemType> itemFactory,
                                                                       Receiver<? super ItemType> onItemUpdated) {
        return new ItemsAdapter<T, ItemType>(dataSet, itemFactory, onItemUpdated);
    }

    private static class ItemsAdapter<T, ItemType extends ListItem<T>> extends BaseAdapter {

        private final ListDataSet<T> _dataSet;
        private final Factory<ItemType> _itemFactory;
        private final Receiver<? super ItemType> _onItemUpdated;

        ItemsAdapter(ListDataSet<T> dataSet, Factory<ItemType> itemFactory, Receiver<? super ItemType> onItemUpdated) {
            _dataSet = dataSet;
            _itemFactory = itemFactory;
            _onItemUpdated = onItemUpdated;
            _dataSet.onChanged().subscribe(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return _dataSet.size();
        }

        @Override
        public T getItem(int position) {
            return _dataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemType item;
            if (convertView != null && convertView.getTag() instanceof ListItem) {
                // All rows come from the same factory, so a recycled row holds an ItemType.
                item = (ItemType) convertView.getTag();
            } else {
                if (parent == null)
                    throw new IllegalArgumentException("A parent is needed to create a list row");
                item = _itemFactory.create();
                item.createView(parent.getContext(), parent);
            }

            item.setData(_dataSet.get(position));
            if (_onItemUpdated != null)
                _onItemUpdated.receive(item);
            return item.getView();
        }
    }
}
