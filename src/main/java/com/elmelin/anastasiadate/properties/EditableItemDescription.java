package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.List;

/**
 * A free-text criterion edited in place: the request parameter it is sent as, the input type of
 * its field and its longest length (zero or less: no limit).
 */
public class EditableItemDescription extends EditableCriterionDescription {
    private final String _key;
    private final int _inputType;
    private final int _maxLength;

    public EditableItemDescription(String title, String key, String value, int inputType, int maxLength) {
        super(title, value);
        _key = key;
        _inputType = inputType;
        _maxLength = maxLength;
    }

    public String value() {
        return criterion().value();
    }

    public int inputType() {
        return _inputType;
    }

    public int maxLength() {
        return _maxLength;
    }

    /** The filter (key, value) of the current value; empty while the value is empty. */
    public List<SerializablePair<String, String>> filters() {
        return requestParameters(_key);
    }
}
