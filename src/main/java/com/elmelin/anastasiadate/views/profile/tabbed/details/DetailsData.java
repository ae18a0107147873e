/*
 * Holds one immutable title and value pair; ProfileDetailsItem reads both to fill the two text
 * views of one grid cell.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

/**
 * One profile detail: its title and value.
 */
public class DetailsData {
    private final String _title;
    private final String _value;

    public DetailsData(String title, String value) {
        _title = title;
        _value = value;
    }

    public String title() {
        return _title;
    }

    public String value() {
        return _value;
    }
}
