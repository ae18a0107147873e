package com.elmelin.anastasiadate.views.search.settings.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

/**
 * A search criterion row: its title and its value's field. A click on the row goes to onItemClick.
 */
public abstract class CriterionItem<T extends CriterionDescription<?>> extends Item<T> {

    protected CriterionItem(Context context, T item) {
        super(item, LayoutInflater.from(context).inflate(R.layout.item_criterion, null));
        ((TextView) getView().findViewById(R.id.parameter_title)).setText(item.title());
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });
    }

    protected EditText editable() {
        return (EditText) getView().findViewById(R.id.parameter_value_edit);
    }

    protected void setValue(String value) {
        editable().setText(value);
    }

    /** Editing ended: the row's value is final for now. */
    protected void stopEditing() {
        dataChanged();
    }

    protected abstract void onItemClick();
}
