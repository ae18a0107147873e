package com.elmelin.anastasiadate.data.client;

import android.content.Context;

import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItemFactory;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * One field of the client's profile: its value (the criterion description), how its row looks and
 * what happens on a click and on a change. The key (the field's name on the server) is used by
 * the listeners that the caller gives.
 */
public class ProfileParameter {
    private final CriterionDescription<?> _criterionDescription;
    private final ParameterItemFactory _factory;
    private final ParametersItemDescription _description;
    private final OnItemClickListener _clickListener;
    private final ParameterItem.DataChangeListener _dataChangeListener;

    public ProfileParameter(CriterionDescription<?> criterionDescription, ParameterItemFactory factory,
                            ParametersItemDescription description, OnItemClickListener clickListener,
                            String key, ParameterItem.DataChangeListener dataChangeListener) {
        _criterionDescription = criterionDescription;
        _factory = factory;
        _description = description;
        _clickListener = clickListener;
        _dataChangeListener = dataChangeListener;
    }

    /** A new row for this field. */
    @SuppressWarnings("unchecked")
    public ParameterItem createView(Context context) {
        return _factory.create(context, _description, _criterionDescription, _clickListener, _dataChangeListener);
    }
}
