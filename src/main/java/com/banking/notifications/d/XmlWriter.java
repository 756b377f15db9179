package com.banking.notifications.d;

import java.io.Writer;

/**
 * A Writer that collects what the XML serializer writes; the text is read from buffer.
 */
public class XmlWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder();

    @Override
    public void write(char[] cbuf, int off, int len) {
        buffer.append(cbuf, off, len);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
