package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.properties.EditableCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

/**
 * Starts editing the row's value in place: focuses its field, cursor at the end, and shows the
 * keyboard. The row stores the value when the field loses focus.
 */
public class EditableCriterionItemClickHandler extends ItemClickHandler<Criteria, EditableCriterionDescription> {

    @Override
    protected void onHandle(Activity activity, Item item, EditableCriterionDescription description, FocusCleaner focusCleaner) {
        EditText value = (EditText) item.getView().findViewById(R.id.parameter_value_edit);
        value.requestFocus();
        value.setSelection(value.length());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(value, InputMethodManager.SHOW_IMPLICIT);
    }
}
