/*
 * Holds the settings read at SDK start: a callbacks forwarder for each of seven event areas
 * (initialization, age gate, privacy policy, config, splash screen, in-app purchases,
 * localization), the age gate and privacy policy switches with their auto-process flags, the
 * backend environment, external ids, and the plugin name and version. Builder is the only way to
 * get one; its setters write straight into one private instance, and build hands that instance
 * back. Getters return the stored references as they are, with no copying or checks.
 */
package io.pelradex.sdk.initialization;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.util.HashMap;

/**
 * What PelradexSDK.init runs with; made by its Builder. Callbacks left unset report to no one.
 */
public class InitializationOptions {

    /**
     * The age gate's rule: the required age, and whether an under-age player stays blocked.
     */
    public static class AgeGateOptions {
        private final boolean shouldBlock;
        private final int requiredAge;

        /**
         * Neither value is checked; requiredAge is kept as given, including zero or a negative
         * number.
         */
        public AgeGateOptions(boolean shouldBlock, int requiredAge) {
            this.shouldBlock = shouldBlock;
            this.requiredAge = requiredAge;
        }

        public boolean shouldBlock() { return shouldBlock; }

        public int getRequiredAge() { return requiredAge; }
    }

    /**
     * Each forwarder defaults to one with a null listener, so these getters never return null
     * unless a setter was given null.
     */
    private InitializationDataCallbacks initializationCallbacks = new InitializationDataCallbacks(null);
    private AgeGateCallbacks ageGateCallbacks = new AgeGateCallbacks(null);
    private PrivacyPolicyCallbacks privacyPolicyCallbacks = new PrivacyPolicyCallbacks(null);
    private ConfigDataCallbacks configDataCallbacks = new ConfigDataCallbacks(null);
    private SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks(null);
    private IAPCallbacks iapCallbacks = new IAPCallbacks(null);
    private LocalizationCallbacks localizationCallbacks = new LocalizationCallbacks(null);
    /**
     * ageGateOptions stays null unless setWithAgeGate supplies it, and setWithAgeGate(true, null)
     * turns the gate on with no options.
     */
    private boolean withAgeGate;
    private AgeGateOptions ageGateOptions;
    /**
     * The auto-process flags are stored apart from withAgeGate and withPrivacyPolicy; nothing here
     * ties a flag to its switch.
     */
    private boolean autoProcessAgeGate;
    private boolean withPrivacyPolicy;
    private boolean autoProcessPrivacyPolicy;
    /**
     * PRODUCTION unless setEnvironment replaces it; setEnvironment(null) stores null.
     */
    private PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    /**
     * The map is kept by reference, so changes the caller makes to it later show through
     * getExternalIds.
     */
    private HashMap<String, String> externalIds;
    /**
     * pluginName and pluginVersion stay null until setPluginInformation sets both at once.
     */
    private String pluginName;
    private String pluginVersion;

    /**
     * Private so that instances come only from Builder.
     */
    private InitializationOptions() {
    }

    public InitializationDataCallbacks getInitializationCallbacks() { return initializationCallbacks; }

    public AgeGateCallbacks getAgeGateCallbacks() { return ageGateCallbacks; }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() { return privacyPolicyCallbacks; }

    public ConfigDataCallbacks getConfigDataCallbacks() { return configDataCallbacks; }

    public SplashScreenCallbacks getSplashScreenCallbacks() { return splashScreenCallbacks; }

    public IAPCallbacks getIapCallbacks() { return iapCallbacks; }

    public LocalizationCallbacks getLocalizationCallbacks() { return localizationCallbacks; }

    public boolean isWithAgeGate() { return withAgeGate; }

    public AgeGateOptions getAgeGateOptions() { return ageGateOptions; }

    public boolean isAutoProcessAgeGate() { return autoProcessAgeGate; }

    public boolean isWithPrivacyPolicy() { return withPrivacyPolicy; }

    public boolean isAutoProcessPrivacyPolicy() { return autoProcessPrivacyPolicy; }

    public PelradexEnvironment getEnvironment() { return environment; }

    public HashMap<String, String> getExternalIds() { return externalIds; }

    public String getPluginName() { return pluginName; }

    public String getPluginVersion() { return pluginVersion; }

    public static class Builder {
        /**
         * The one instance that every setter writes into and build returns.
         */
        private final InitializationOptions options = new InitializationOptions();

        /**
         * Every setter returns this so calls chain; each overwrites the earlier value, so the last
         * call wins.
         */
        public Builder setInitializationCallbacks(InitializationDataCallbacks callbacks) {
            options.initializationCallbacks = callbacks;
            return this;
        }

        public Builder setAgeGateCallbacks(AgeGateCallbacks callbacks) {
            options.ageGateCallbacks = callbacks;
            return this;
        }

        public Builder setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks callbacks) {
            options.privacyPolicyCallbacks = callbacks;
            return this;
        }

        public Builder setConfigDataCallbacks(ConfigDataCallbacks callbacks) {
            options.configDataCallbacks = callbacks;
            return this;
        }

        public Builder setSplashScreenCallbacks(SplashScreenCallbacks callbacks) {
            options.splashScreenCallbacks = callbacks;
            return this;
        }

        public Builder setIapCallbacks(IAPCallbacks callbacks) {
            options.iapCallbacks = callbacks;
            return this;
        }

        public Builder setLocalizationCallbacks(LocalizationCallbacks callbacks) {
            options.localizationCallbacks = callbacks;
            return this;
        }

        /**
         * Both fields are set in one call, so a later call replaces the gate rule as well as the
         * switch.
         */
        public Builder setWithAgeGate(boolean withAgeGate, AgeGateOptions ageGateOptions) {
            options.withAgeGate = withAgeGate;
            options.ageGateOptions = ageGateOptions;
            return this;
        }

        public Builder setAutoProcessAgeGate(boolean autoProcess) {
            options.autoProcessAgeGate = autoProcess;
            return this;
        }

        public Builder setWithPrivacyPolicy(boolean withPrivacyPolicy) {
            options.withPrivacyPolicy = withPrivacyPolicy;
            return this;
        }

        public Builder setAutoProcessPrivacyPolicy(boolean autoProcess) {
            options.autoProcessPrivacyPolicy = autoProcess;
            return this;
        }

        public Builder setEnvironment(PelradexEnvironment environment) {
            options.environment = environment;
            return this;
        }

        public Builder setExternalIds(HashMap<String, String> externalIds) {
            options.externalIds = externalIds;
            return this;
        }

        /**
         * Both values are overwritten together; passing null for one clears it.
         */
        public Builder setPluginInformation(String name, String version) {
            options.pluginName = name;
            options.pluginVersion = version;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy: setters called after build still change
         * it, and repeated builds return the same object.
         */
        public InitializationOptions build() {
            return options;
        }
    }
}
