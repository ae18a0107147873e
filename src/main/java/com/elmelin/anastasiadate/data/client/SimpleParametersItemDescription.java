package com.elmelin.anastasiadate.data.client;

/**
 * A row whose value is chosen in a picker; defaultValue is shown while nothing is chosen.
 */
public class SimpleParametersItemDescription extends ParametersItemDescription {
    private final String _defaultValue;

    public SimpleParametersItemDescription(String title, int iconId, String defaultValue) {
        super(title, iconId);
        _defaultValue = defaultValue;
    }

    public String defaultValue() {
        return _defaultValue;
    }
}
