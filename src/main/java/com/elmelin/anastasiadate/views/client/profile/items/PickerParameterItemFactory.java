package com.elmelin.anastasiadate.views.client.profile.items;

import android.content.Context;

import com.elmelin.anastasiadate.data.client.SimpleParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * A row whose value is chosen in a picker that a click opens; unset, it shows the description's
 * default value.
 */
public class PickerParameterItemFactory implements ParameterItemFactory<SimpleParametersItemDescription> {

    @Override
    public ParameterItem create(Context context, SimpleParametersItemDescription description, CriterionDescription<?> criterionDescription,
                                OnItemClickListener<SimpleParametersItemDescription> clickListener, ParameterItem.DataChangeListener dataChangeListener) {
        return new ParameterItem(context, description, criterionDescription, description.defaultValue(), clickListener, dataChangeListener);
    }
}
