package di.com.commonmodule.commonutils;

import java.nio.ByteBuffer;

/**
 * The codes that the phone and the watch send each other (permission states, error types): an
 * int as four big-endian bytes.
 */
public final class WearPluginUtils {

    private WearPluginUtils() {
    }

    public static byte[] toByta(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** The int of four bytes; a shorter payload (such as the watch's one-byte 1) is read as an unsigned number. */
    public static int toInt(byte[] data) {
        int value = 0;
        for (int i = 0; data != null && i < data.length && i < 4; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
