/*
 * Handles a click on a birth-date criterion row by opening a DatePickerDialog. While the dialog is
 * open the shared ItemClickHandler flag is off, so further row clicks are ignored; the dismiss
 * listener turns it back on whether a date was set or the dialog was cancelled. A set date is
 * stored in the description, then the row is told its data changed.
 */
package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.properties.BirthDateCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

import java.util.Calendar;

/**
 * A date picker dialog starting at the stored date (or 30 years ago while unset); the picked date
 * is stored in the description and the row is told.
 */
public class DateCriterionItemClickHandler extends ItemClickHandler<Criteria, BirthDateCriterionDescription> {

    @Override
    protected void onHandle(Activity activity, final Item item, final BirthDateCriterionDescription description, FocusCleaner focusCleaner) {
        Calendar date = description.date();
        if (date == null) {
            date = Calendar.getInstance();
            // With no stored date the picker opens thirty years before today, on the same month
            // and day.
            date.add(Calendar.YEAR, -30);
        }
        setEnabled(false);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() resets every field, including the time of day, so the stored date has
                // midnight rather than the current time.
                picked.clear();
                // month arrives zero-based, the same convention Calendar uses, so it passes
                // through unchanged.
                picked.set(year, month, dayOfMonth);
                description.setDate(picked);
                // Told only after the description holds the new date, so the row redraws with it.
                item.dataChanged();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(description.title());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setEnabled(true);
            }
        });
        dialog.show();
    }
}
