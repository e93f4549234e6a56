/*
 * A Setting whose constructor accepts only a String value.
 */
package de.dorderia.nwzplus.model;

public class StringSetting extends Setting {

    public StringSetting(String name, String value) {
        super(name, value);
    }
}
