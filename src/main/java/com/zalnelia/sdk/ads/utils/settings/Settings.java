/*
 * Mutable holder for SDK options: debug, test and COPPA flags, a GDPR consent string and a
 * user-consent flag, each with a plain getter and setter. The SDK logger reads the debug flag to
 * decide whether debug, assert and verbose output is shown. All flags start false and the consent
 * string starts null.
 */
package com.zalnelia.sdk.ads.utils.settings;

public class Settings {

    private boolean isDebugModeEnabled=false;
    private boolean isTestModeEnabled=false;
    private boolean isCOPPACompliant=false;
    /**
     * Null until set, and no format is checked here.
     */
    private String gdprConsentString;
    private boolean withUserConsent;

    public Settings() {}

    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    public void setWithUserConsent(boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }

    public String getGdprConsentString() {
        return gdprConsentString;
    }

    public void setGdprConsentString(String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    public boolean isCOPPACompliant() {
        return isCOPPACompliant;
    }

    public void setCOPPACompliant(boolean COPPACompliant) {
        isCOPPACompliant = COPPACompliant;
    }

    public boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        isTestModeEnabled = testModeEnabled;
    }

    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }


}
