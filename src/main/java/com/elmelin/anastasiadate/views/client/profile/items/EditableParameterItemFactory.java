/*
 * Builds a profile parameter row whose value is typed into an inline EditText rather than shown in
 * the plain value label. The row is an ordinary ParameterItem with an empty default text. The
 * factory hides the label, shows the edit field seeded from the editable criterion's text and
 * listens for focus loss. On blur the trimmed text goes through the description's validator. Only
 * an accepted value is written to the criterion and announced through item.dataChanged, which
 * repaints the row and calls the data change listener.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.EditableParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.EditableCriterionDescription;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * A row whose value is edited in its own field. When the field loses focus, a value that the
 * description's validator rejects shows the error and is not kept; another value is stored in the
 * criterion description and passed on.
 */
public class EditableParameterItemFactory implements ParameterItemFactory<EditableParametersItemDescription> {

    @Override
    public ParameterItem create(Context context, final EditableParametersItemDescription description, CriterionDescription<?> criterionDescription,
                                OnItemClickListener<EditableParametersItemDescription> clickListener, ParameterItem.DataChangeListener dataChangeListener) {
        // The cast requires the caller to pair this description kind with an
        // EditableCriterionDescription; any other criterion type throws ClassCastException here.
        final EditableCriterionDescription editable = (EditableCriterionDescription) criterionDescription;
        final ParameterItem item = new ParameterItem(context, description, criterionDescription, "", clickListener, dataChangeListener);
        // The read-only label is hidden, though ParameterItem still writes the criterion's text
        // into it on every dataChanged.
        item.getView().findViewById(R.id.parameter_value).setVisibility(View.GONE);
        final EditText edit = (EditText) item.getView().findViewById(R.id.parameter_value_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setText(editable.text());
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss commits a value; gaining focus changes nothing.
                if (hasFocus)
                    return;
                // The keyboard is closed before validating, so an error is shown with the field
                // unobscured.
                KeyboardUtils.hideKeyboard(edit);
                String value = edit.getText().toString().trim();
                String error = description.error(value);
                // setError(null) clears an earlier message, so a corrected value removes the old
                // error in the same step.
                edit.setError(error);
                if (error == null) {
                    // For example, "  John " is stored as "John". A rejected value leaves the
                    // criterion's earlier value untouched while the field still shows the typed
                    // text.
                    editable.setValue(value);
                    item.dataChanged();
                }
            }
        });
        return item;
    }
}
