/*
 * An immutable pair of a name and an untyped value; the subclasses only narrow the value's type at
 * construction.
 */
package de.dorderia.nwzplus.model;

/**
 * A named value from the feed's settings block.
 */
public class Setting {

    private final String name;
    private final Object value;

    public Setting(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
