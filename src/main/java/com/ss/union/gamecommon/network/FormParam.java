package com.ss.union.gamecommon.network;

/**
 * A name and value of a form, query or header.
 */
public class FormParam {
    private final String name;
    private final String value;

    public FormParam(String name, String value) {
        this.name = name;
        // Either may be null; buildQuery sends a null value as empty.
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
