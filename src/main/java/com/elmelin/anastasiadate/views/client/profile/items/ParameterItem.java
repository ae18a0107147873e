/*
 * Shows one profile parameter as a row inflated from item_client_parameter: a title and icon from
 * the description, and the text of a CriterionDescription as its value. The row keeps no value of
 * its own, because showValue reads the criterion every time. Whoever changes the criterion calls
 * dataChanged to repaint the row and notify the screen. A click on the row passes this row to the
 * click listener.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * A profile parameter row: icon, title and value (defaultText while the value is unset). A click
 * on the row goes to the click listener; a changed value is shown and passed to the data change
 * listener.
 */
public class ParameterItem extends Item<ParametersItemDescription> {

    public interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * The source of the displayed value, shared with whoever edits it, so the row reflects its
     * current state.
     */
    private final CriterionDescription<?> _criterionDescription;
    /**
     * Shown when the criterion's text is null or empty; it is "" for inline edit rows and the
     * description's default value for picker rows.
     */
    private final String _defaultText;
    private final DataChangeListener _dataChangeListener;

    @SuppressWarnings("unchecked")
    public ParameterItem(Context context, ParametersItemDescription description, CriterionDescription<?> criterionDescription,
                         String defaultText, final OnItemClickListener clickListener, DataChangeListener dataChangeListener) {
        // The layout is inflated with no parent, so its root layout params take effect only once
        // the row is added to a container.
        super(description, LayoutInflater.from(context).inflate(R.layout.item_client_parameter, null));
        _criterionDescription = criterionDescription;
        _defaultText = defaultText;
        _dataChangeListener = dataChangeListener;
        ((TextView) getView().findViewById(R.id.parameter_title)).setText(description.title());
        ((ImageView) getView().findViewById(R.id.parameter_icon)).setImageResource(description.iconId());
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is called without a null check, so it must be non-null by the
                // time the row is clicked.
                clickListener.onItemClick(ParameterItem.this);
            }
        });
        showValue();
    }

    @Override
    public void dataChanged() {
        // The row is repainted first, so the listener already sees the new text on screen.
        showValue();
        _dataChangeListener.onDataChanged();
    }

    private void showValue() {
        // For example, a null or "" text shows _defaultText, while "Brown" is shown as is.
        String text = _criterionDescription.text();
        ((TextView) getView().findViewById(R.id.parameter_value)).setText(TextUtils.isEmpty(text) ? _defaultText : text);
    }
}
