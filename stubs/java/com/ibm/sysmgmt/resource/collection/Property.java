// Stand-in for a property of a host resource (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class Property {

    private final String name;
    private final String[] values;

    public Property(String name, String value, int type) throws ResourceCollectionException {
        this(name, new String[] { value }, type);
    }

    public Property(String name, int value, int type) throws ResourceCollectionException {
        this(name, new String[] { String.valueOf(value) }, type);
    }

    public Property(String name, String[] values, int type) throws ResourceCollectionException {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /** The first value, or null when there is none. */
    public String getValue() {
        return (values == null || values.length == 0) ? null : values[0];
    }

    public String getDisplayValue() {
        return getValue();
    }

    public String[] getValues() {
        return values == null ? new String[0] : values.clone();
    }
}
