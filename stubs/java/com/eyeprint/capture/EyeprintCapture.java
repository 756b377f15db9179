// Stand-in for the eye capture SDK behind eyeprint login, which no registry serves and whose
// native library cannot be had: a capture reports the outcome that the run has set.
package com.eyeprint.capture;

public final class EyeprintCapture {

    /** Told how a capture ended. */
    public interface Listener {
        /** The eyes were enrolled; the key of their template locks the eyeprint credentials. */
        void onEnrolled(String templateKey);

        void onFailed(String reason);
    }

    /** The template key the next capture enrolls, or null when it fails. */
    public static String nextTemplateKey;
    /** False on a device without the native capture library. */
    public static boolean supported = true;

    private EyeprintCapture() {
    }

    /** Captures the user's eyes and tells the listener how it ended. */
    public static void capture(String userName, Listener listener) {
        if (!supported) {
            throw new UnsatisfiedLinkError("The eye capture library is not available on this device.");
        }
        if (nextTemplateKey != null) {
            listener.onEnrolled(nextTemplateKey);
        } else {
            listener.onFailed("NoEyesFound");
        }
    }
}
