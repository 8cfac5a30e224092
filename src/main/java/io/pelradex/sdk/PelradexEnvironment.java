package io.pelradex.sdk;

/**
 * The backend the SDK talks to: its name (as the game passes it) and its host.
 */
public enum PelradexEnvironment {
    PRODUCTION("production", "api.pelradex.example"),
    STAGING("staging", "api-staging.pelradex.example");

    private final String envName;
    private final String host;

    /**
     * envName is what getName returns: the string the game passes to pick this environment.
     */
    PelradexEnvironment(String envName, String host) {
        this.envName = envName;
        this.host = host;
    }

    public String getName() {
        return envName;
    }

    public String getHost() {
        return host;
    }
}
