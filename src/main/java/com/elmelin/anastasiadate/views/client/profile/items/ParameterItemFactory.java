/*
 * Lets each kind of profile parameter (picker, inline edit) decide how its ParameterItem is set up
 * for description type D, with one shared signature.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.content.Context;

import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * Makes the row of one kind of profile parameter.
 */
public interface ParameterItemFactory<D extends ParametersItemDescription> {
    /**
     * The dataChangeListener is handed to the row, which calls it whenever its value changes.
     */
    ParameterItem create(Context context, D description, CriterionDescription<?> criterionDescription,
                         OnItemClickListener<D> clickListener, ParameterItem.DataChangeListener dataChangeListener);
}
