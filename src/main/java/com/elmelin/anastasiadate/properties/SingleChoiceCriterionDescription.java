/*
 * Starts from the choice whose value equals the given value, and keeps the full list and the unset
 * label for display. The criterion stays null when no choice matches.
 */
package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.List;

/**
 * A criterion chosen from a list of (value, text) choices; notSetText names the choice that
 * clears it.
 */
public class SingleChoiceCriterionDescription extends CriterionDescription<Criteria> {
    private final String _notSetText;
    private final List<SerializablePair<String, String>> _choices;

    public SingleChoiceCriterionDescription(String title, String notSetText, List<SerializablePair<String, String>> choices, String value) {
        super(title, null);
        _notSetText = notSetText;
        _choices = choices;
        // Each match replaces the previous one, so with duplicate values the last in the list
        // wins; a null value matches none.
        for (SerializablePair<String, String> choice : choices) {
            if (choice.first().equals(value))
                setCriterion(new Criteria(choice.first(), choice.second()));
        }
    }

    public String notSetText() {
        return _notSetText;
    }

    public List<SerializablePair<String, String>> choices() {
        return _choices;
    }
}
