package com.quaralia.core.dto.model;

import java.io.Serializable;

/**
 * Stand-in for the framework's option of a list, combo box or tree selection: a value and the
 * text shown for it.
 */
public class SelectItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Object value;

    private String text;

    private String description;

    public SelectItem() {
    }

    public SelectItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public SelectItem(Object value, String text, String description) {
        this(value, text);
        this.description = description;
    }

    /** Plain Object (not generic): String.valueOf(item.getValue()) must pick valueOf(Object). */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }
}
