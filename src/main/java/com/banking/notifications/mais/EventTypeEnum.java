package com.banking.notifications.mais;

/**
 * The alert event types of the alerts service. Required flags are account features that an
 * account must have for the alert to be offered (1: the account has a maturity date).
 * Scheduled transfers and unknown types are not alerts a user subscribes to on the alerts screen.
 */
public enum EventTypeEnum {
    LOWBAL(true, 0),
    HIGHBAL(true, 0),
    PERBAL(true, 0),
    LRGWDRWL(true, 0),
    LRGDPST(true, 0),
    PAYDUE(true, 0),
    PAYOVERDUE(true, 0),
    MATURE(true, 1),
    PRSNL(true, 0),
    SCHTRNSFR(false, 0),
    CHECKCLR(true, 0),
    UNKNOWN(false, 0);

    private final boolean supported;
    private final int requiredFlags;

    EventTypeEnum(boolean supported, int requiredFlags) {
        this.supported = supported;
        this.requiredFlags = requiredFlags;
    }

    public boolean isSupported() {
        return supported;
    }

    public int getRequiredFlags() {
        return requiredFlags;
    }

    /**
     * The type named by the text, case ignored; UNKNOWN for null or any other text.
     */
    public static EventTypeEnum fromString(String text) {
        if (text != null) {
            for (EventTypeEnum type : values()) {
                if (type.name().equalsIgnoreCase(text.trim())) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
