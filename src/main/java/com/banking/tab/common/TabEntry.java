package com.banking.tab.common;

/**
 * An entry that a tablet tab keeps in the session while a service works for it.
 */
public interface TabEntry {
}
