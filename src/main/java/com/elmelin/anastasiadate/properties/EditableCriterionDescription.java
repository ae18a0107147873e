/*
 * Keeps one free-text value as both the sent value and the shown text; each setValue replaces the
 * whole criterion.
 */
package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.Criteria;

/**
 * A criterion whose value is free text.
 */
public class EditableCriterionDescription extends CriterionDescription<Criteria> {

    public EditableCriterionDescription(String title, String value) {
        super(title, new Criteria(value, value));
    }

    public void setValue(String value) {
        setCriterion(new Criteria(value, value));
    }
}
