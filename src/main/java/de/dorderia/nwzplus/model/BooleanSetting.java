/*
 * A Setting whose constructor accepts only a Boolean value.
 */
package de.dorderia.nwzplus.model;

public class BooleanSetting extends Setting {

    public BooleanSetting(String name, Boolean value) {
        super(name, value);
    }
}
