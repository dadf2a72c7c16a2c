/*
 * Mutable holder keyed by a fixed id: the text starts null and may change, while the id never
 * does.
 */
package com.landaren.combo.plugin.ui;

/** One element of a screen (an input, a list), by id, with its text. */
public class ComboElement {
    private final String id;
    private String text;

    public ComboElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
