/*
 * Holds a birth date as a criterion: its value is the yyyy-MM-dd text and its text is the device's
 * medium date format. date() parses the value back with ClientProfileManager.parseDate.
 */
package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.Criteria;

import com.elmelin.anastasiadate.data.profile.ClientProfileManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A birth date: sent as yyyy-MM-dd, shown in the medium date format.
 */
public class BirthDateCriterionDescription extends CriterionDescription<Criteria> {

    public BirthDateCriterionDescription(String title, Calendar date) {
        super(title, null);
        setDate(date);
    }

    public void setDate(Calendar date) {
        if (date == null) {
            setCriterion(null);
            return;
        }
        // Locale.US keeps the sent value in ASCII digits whatever the device locale, e.g. 5 March
        // 1990 becomes 1990-03-05.
        String value = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
        setCriterion(new Criteria(value, DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.getTime())));
    }

    /** The chosen date, or null while unset. */
    public Calendar date() {
        return criterion() == null ? null : ClientProfileManager.parseDate(criterion().value());
    }
}
