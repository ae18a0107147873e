package com.elmelin.anastasiadate.data.client;

/**
 * A row whose value is edited in place; the validator, if any, rejects some values.
 */
public class EditableParametersItemDescription extends ParametersItemDescription {
    private final ItemErrorValidator _validator;

    public EditableParametersItemDescription(String title, int iconId) {
        this(title, iconId, null);
    }

    public EditableParametersItemDescription(String title, int iconId, ItemErrorValidator validator) {
        super(title, iconId);
        _validator = validator;
    }

    /** The error message for value, or null when the value is accepted. */
    public String error(String value) {
        return _validator == null ? null : _validator.error(value);
    }
}
