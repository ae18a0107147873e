package com.elmelin.anastasiadate.data.client;

/**
 * What a profile parameter row shows besides its value: its title and icon.
 */
public abstract class ParametersItemDescription {
    private final String _title;
    private final int _iconId;

    protected ParametersItemDescription(String title, int iconId) {
        _title = title;
        _iconId = iconId;
    }

    public String title() {
        return _title;
    }

    public int iconId() {
        return _iconId;
    }
}
