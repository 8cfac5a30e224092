package com.zalnelia.sdk.ads.core.base;

import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalResponse;

/**
 * Provider-independent data of one loaded ad, as the renderers need it.
 */
public class AdData {

    /**
     * One of "image", "html", "vast" or "video".
     */
    private String type;
    /**
     * Image URL, HTML markup or VAST XML, depending on the type.
     */
    private String adm;
    /**
     * The billing URL, read from the response unchanged.
     */
    private String burl;
    private String clickUrl;
    private boolean withVideoCloseButton;

    /**
     * Copies every field at construction; later changes to the response are not seen.
     */
    public AdData(ImproveDigitalResponse improveDigitalResponse) {
        this.type = improveDigitalResponse.getType();
        this.adm = improveDigitalResponse.getAdm();
        this.burl = improveDigitalResponse.getBurl();
        this.clickUrl = improveDigitalResponse.getClickUrl();
        this.withVideoCloseButton = improveDigitalResponse.isWithVideoCloseButton();
    }

    public String getType() {
        return type;
    }

    public String getAdm() {
        return adm;
    }

    public String getBurl() {
        return burl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public boolean isWithVideoCloseButton() {
        return withVideoCloseButton;
    }

    /**
     * An HTML ad is an MRAID ad when its markup loads mraid.js.
     */
    public boolean isMraidAd() {
        // Type "html" with markup loading "mraid.js" is MRAID; the same markup with type "image"
        // is not. A null adm gives false, and the match is case-sensitive.
        return "html".equals(type) && adm != null && adm.contains("mraid.js");
    }
}
