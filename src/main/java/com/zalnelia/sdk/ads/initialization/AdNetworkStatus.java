package com.zalnelia.sdk.ads.initialization;

/**
 * Initialisation result of one ad network: its name, a message (empty or the failure reason) and
 * whether it is ready to serve ads.
 */
public class AdNetworkStatus {

    public enum State {
        READY,
        NOT_READY
    }

    private String name;
    private String message;
    private State state;

    public AdNetworkStatus(String name, String message, State state) {
        this.name = name;
        this.message = message;
        this.state = state;
    }

    /**
     * Only the name can be read back; message and state have no getter.
     */
    public String getName() {
        return name;
    }
}
