package com.banking.components.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of one file per key in a folder. When the files pass maxSize bytes in all, the
 * least recently used are deleted. Keys must be usable as file names. An entry is written through
 * an Editor into a temporary file, which replaces the entry only on commit.
 */
final class DiskLruCache {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;
    /** Entry sizes in bytes, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long size;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in the folder, creating the folder if needed. Entries left there earlier are
     * kept, ordered by when they were last used; unfinished writes are deleted.
     */
    static DiskLruCache open(File directory, int maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
            throw new IOException("Cannot create cache folder " + directory);
        }
        final DiskLruCache cache = new DiskLruCache(directory, maxSize);
        final File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                if (file.getName().endsWith(TEMP_SUFFIX)) {
                    file.delete();
                } else if (file.isFile()) {
                    cache.entries.put(file.getName(), file.length());
                    cache.size += file.length();
                }
            }
        }
        cache.trimToSize();
        return cache;
    }

    /** The entry for the key, or null when there is none. The caller closes the snapshot. */
    synchronized Snapshot get(String key) throws IOException {
        if (entries.get(key) == null) { // also marks the entry as the most recently used
            return null;
        }
        final File file = new File(directory, key);
        try {
            final InputStream in = new FileInputStream(file);
            file.setLastModified(System.currentTimeMillis());
            return new Snapshot(new InputStream[]{in});
        } catch (FileNotFoundException e) {
            // deleted behind the cache's back
            size -= entries.remove(key);
            return null;
        }
    }

    /** An editor for the key's entry. */
    synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    /** Keeps the files within maxSize. The entries themselves are written at commit. */
    synchronized void flush() throws IOException {
        trimToSize();
    }

    private synchronized void complete(String key, File temp) throws IOException {
        final File file = new File(directory, key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
        final Long old = entries.put(key, file.length());
        size += file.length() - (old != null ? old : 0L);
        trimToSize();
    }

    private void trimToSize() {
        final Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            final Map.Entry<String, Long> eldest = it.next();
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            it.remove();
        }
    }

    /** The streams of one entry; only the first is used. */
    static final class Snapshot {
        final InputStream[] streams;

        Snapshot(InputStream[] streams) {
            this.streams = streams;
        }

        void close() {
            for (InputStream in : streams) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }

    /** Writes one entry: the new value replaces the old one on commit. */
    final class Editor {
        private final String key;
        private final File temp;

        private Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + TEMP_SUFFIX);
        }

        OutputStream newOutputStream() throws FileNotFoundException {
            return new FileOutputStream(temp);
        }

        void commit() throws IOException {
            complete(key, temp);
        }
    }
}
