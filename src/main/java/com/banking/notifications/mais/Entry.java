/*
 * Maps one key/value pair to an entry element in the ns2 namespace for Simple XML, with value
 * equality so entries can be compared or deduplicated in collections.
 */
package com.banking.notifications.mais;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * One key/value pair of the alerts service's maps (event conditions, action attributes). Two
 * entries are equal when key and value are.
 */
@Root(name = "entry", strict = false)
@Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2")
public class Entry {
    /**
     * Required: reading an entry that has no key element fails, while a missing value element
     * leaves the value null.
     */
    @Element(name = "key")
    @Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2")
    private String key;
    @Element(name = "value", required = false)
    @Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2")
    private String value;

    /**
     * Simple XML builds entries through this empty constructor when it reads them.
     */
    public Entry() {
    }

    public Entry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Entry)) {
            return false;
        }
        Entry other = (Entry) o;
        // Objects.equals treats two nulls as equal, so ("a", null) equals ("a", null) without any
        // null checks.
        return java.util.Objects.equals(key, other.key) && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // The hash covers the same fields as equals, so calling setValue on an entry already held
        // in a hash set changes its hash.
        return java.util.Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // A null prints as text: ("a", null) gives "a=null".
        return key + "=" + value;
    }
}
