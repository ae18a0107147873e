package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A criterion with its title and its current value (null while unset).
 */
public class CriterionDescription<C extends Criteria> {
    private final String _title;
    private C _criterion;

    public CriterionDescription(String title, C criterion) {
        _title = title;
        _criterion = criterion;
    }

    public String title() {
        return _title;
    }

    public C criterion() {
        return _criterion;
    }

    public void setCriterion(C criterion) {
        _criterion = criterion;
    }

    /** The text of the current value, or null while unset. */
    public String text() {
        return _criterion == null ? null : _criterion.text();
    }

    /** The request parameter (key, value) of the current value; empty while unset. */
    public List<SerializablePair<String, String>> requestParameters(String key) {
        List<SerializablePair<String, String>> parameters = new ArrayList<SerializablePair<String, String>>();
        if (_criterion != null && _criterion.value() != null && !_criterion.value().isEmpty())
            parameters.add(new SerializablePair<String, String>(key, _criterion.value()));
        return parameters;
    }
}
