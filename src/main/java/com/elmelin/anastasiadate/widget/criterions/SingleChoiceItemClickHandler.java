/*
 * Handles a click on a single-choice criterion row with a list dialog: the first entry stands for
 * no value and the rest are the description's choices, shown by their second element. The entry
 * whose key matches the current criterion's value is pre-checked. Like the date handler, it turns
 * row clicks off until the dialog is dismissed.
 */
package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

import java.util.List;

/**
 * A list dialog of the choices, the "not set" one first; choosing one stores it in the description
 * and tells the row.
 */
public class SingleChoiceItemClickHandler extends ItemClickHandler<Criteria, SingleChoiceCriterionDescription> {

    @Override
    protected void onHandle(Activity activity, final Item item, final SingleChoiceCriterionDescription description, FocusCleaner focusCleaner) {
        final List<SerializablePair<String, String>> choices = description.choices();
        // One more slot than the choices: index 0 is the not-set entry, so choice i sits at i + 1;
        // with three choices, texts has four entries.
        String[] texts = new String[choices.size() + 1];
        texts[0] = description.notSetText();
        // Stays 0, the not-set entry, when no criterion is stored or no key equals its value; if
        // keys repeat, the last match wins.
        int checked = 0;
        for (int i = 0; i < choices.size(); i++) {
            texts[i + 1] = choices.get(i).second();
            if (description.criterion() != null && choices.get(i).first().equals(description.criterion().value()))
                checked = i + 1;
        }
        setEnabled(false);
        new AlertDialog.Builder(activity)
                .setTitle(description.title())
                .setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an entry closes the dialog at once, with no confirm button.
                        dialog.dismiss();
                        // which is the list index, so choice which - 1 is stored and index 0
                        // clears the criterion; e.g. the third entry, which = 2, stores the second
                        // choice's key and text.
                        description.setCriterion(which == 0 ? null : new Criteria(choices.get(which - 1).first(), choices.get(which - 1).second()));
                        item.dataChanged();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setEnabled(true);
                    }
                })
                .show();
    }
}
