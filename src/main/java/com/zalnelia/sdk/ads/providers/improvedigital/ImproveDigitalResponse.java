/*
 * Parses one JSON ad-server body, all inside the constructor, into fields for the ad's markup,
 * size, price and ids, or into the inherited isError flag and error code. The body's "type" value
 * selects which keys validResponse requires and which the constructor then reads; image, html and
 * vast ads each need a different set. An error body maps to NoFill or InvalidResponse. Callers
 * should check isError before using the getters, because on failure the fields may be unset or
 * only partly filled.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.BaseResponse;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad response parsed from an Improve Digital ad request.
 */
public class ImproveDigitalResponse extends BaseResponse {

    /**
     * Value of errorCode that becomes NoFill; every other error code becomes InvalidResponse.
     */
    private static final String NO_AD = "NO_AD";

    private static final String TYPE = "type";
    private static final String ERROR_CODE = "errorCode";
    private static final String SUB_ERROR_CODE = "subErrorCode";
    private static final String CLICK_URL = "clickUrl";
    private static final String ADM = "adm";
    private static final String CURRENCY = "currency";
    private static final String CID = "cid";
    private static final String CRID = "crid";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String IMAGE_HEIGHT = "imageHeight";
    private static final String IMAGE_WIDTH = "imageWidth";
    private static final String BURL = "burl";
    private static final String PRICE = "price";

    // values specific for vast type
    private static final String VIDEO_CLOSE_BUTTON = "videoCloseButton";

    /**
     * Holds the raw "type" value; it is set as soon as the key exists, even if validation of that
     * type then fails.
     */
    private String type;
    private String clickUrl;
    private String adm;
    /**
     * Ad slot dimensions, filled for image, html and vast; imageHeight and imageWidth below are
     * filled only for image ads.
     */
    private int height;
    private int width;
    private int imageHeight;
    private int imageWidth;
    /**
     * Not read for vast ads, so it stays null there.
     */
    private String burl;
    /**
     * Read as a double and narrowed to float, so a price such as 0.1 keeps only float precision.
     */
    private float price;
    private String currency;
    private String cid;
    private String crid;

    /**
     * Stays false unless a vast body carries videoCloseButton.
     */
    private boolean withVideoCloseButton;

    /**
     * Constructs an Improve Digital ad response
     *
     * @param response raw response
     * @param adType the adtype
     */
    public ImproveDigitalResponse(String response, AdType adType) {
        super(adType);
        // Logs the whole raw body together with the ad type.
        LoggingUtilAds.d("Improve Digital request type: " + adType + " with response: " + response);
        try {
            // A body that is not a JSON object throws JSONException, which the catch below turns
            // into InvalidResponse.
            JSONObject jsonResponse = new JSONObject(response);
            // Without a type key nothing else is read and the response is an InvalidResponse
            // error.
            if (!jsonResponse.has(TYPE)) {
                isError = true;
                this.error = ErrorCodes.InvalidResponse;
                return;
            }

            type = jsonResponse.getString(TYPE);
            switch (type) {
                case "image":
                    // Checking keys first turns a missing key into InvalidResponse; a key with a
                    // wrong value type still throws from getInt or getDouble and reaches the
                    // catch.
                    if (!validResponse(jsonResponse, "image")) {
                        isError = true;
                        this.error = ErrorCodes.InvalidResponse;
                    } else {
                        adm = jsonResponse.getString(ADM);
                        clickUrl = jsonResponse.getString(CLICK_URL);
                        height = jsonResponse.getInt(HEIGHT);
                        width = jsonResponse.getInt(WIDTH);
                        imageHeight = jsonResponse.getInt(IMAGE_HEIGHT);
                        imageWidth = jsonResponse.getInt(IMAGE_WIDTH);
                        burl = jsonResponse.getString(BURL);
                        price = (float) jsonResponse.getDouble(PRICE);
                        currency = jsonResponse.getString(CURRENCY);
                        cid = jsonResponse.getString(CID);
                        crid = jsonResponse.getString(CRID);
                    }
                    break;
                case "html":
                    if (!validResponse(jsonResponse, "html")) {
                        isError = true;
                        this.error = ErrorCodes.InvalidResponse;
                    } else {
                        adm = jsonResponse.getString(ADM);
                        height = jsonResponse.getInt(HEIGHT);
                        width = jsonResponse.getInt(WIDTH);
                        burl = jsonResponse.getString(BURL);
                        price = (float) jsonResponse.getDouble(PRICE);
                        currency = jsonResponse.getString(CURRENCY);
                        cid = jsonResponse.getString(CID);
                        crid = jsonResponse.getString(CRID);
                    }
                    break;
                case "vast":
                    if (!validResponse(jsonResponse, "vast")) {
                        isError = true;
                        this.error = ErrorCodes.InvalidResponse;
                    } else {
                        adm = jsonResponse.getString(ADM);
                        height = jsonResponse.getInt(HEIGHT);
                        width = jsonResponse.getInt(WIDTH);
                        price = (float) jsonResponse.getDouble(PRICE);
                        currency = jsonResponse.getString(CURRENCY);
                        cid = jsonResponse.getString(CID);
                        crid = jsonResponse.getString(CRID);
                        // Optional: a missing key leaves the close button flag false.
                        if (jsonResponse.has(VIDEO_CLOSE_BUTTON)) {
                            withVideoCloseButton = jsonResponse.getBoolean(VIDEO_CLOSE_BUTTON);
                        }
                    }
                    break;
                case "error":
                    // An error body always sets isError, even when validation fails. For example,
                    // errorCode "NO_AD" gives NoFill, and any other code, or a body lacking
                    // errorCode or subErrorCode, gives InvalidResponse.
                    isError = true;
                    if (validResponse(jsonResponse, "error")) {
                        if (jsonResponse.getString(ERROR_CODE).equals(NO_AD)) {
                            error = ErrorCodes.NoFill;
                        } else {
                            error = ErrorCodes.InvalidResponse;
                        }
                    } else {
                        error = ErrorCodes.InvalidResponse;
                    }
                    break;
            }
        } catch (JSONException e) {
            // After the stack trace the response is marked InvalidResponse; fields assigned before
            // the exception keep their values.
            e.printStackTrace();
            isError = true;
            this.error = ErrorCodes.InvalidResponse;
        }
    }

    /**
     * Checks that the JSON response contains all fields required for the given type.
     *
     * @param jsonResponse jsonResponse representation
     * @param type the response type to check validation for
     * @return Boolean indicating whether or not response is indeed valid.
     */
    @Override
    public boolean validResponse(JSONObject jsonResponse, String type) {
        // Starts true, so a type string with no case below passes validation.
        boolean isValid = true;
        switch (type) {
            case "image":
                // Image ads are the only type that needs clickUrl and the image dimensions, eleven
                // keys in all.
                isValid = jsonResponse.has(ADM) &&
                        jsonResponse.has(CLICK_URL) &&
                        jsonResponse.has(HEIGHT) &&
                        jsonResponse.has(WIDTH) &&
                        jsonResponse.has(IMAGE_HEIGHT) &&
                        jsonResponse.has(IMAGE_WIDTH) &&
                        jsonResponse.has(BURL) &&
                        jsonResponse.has(PRICE) &&
                        jsonResponse.has(CURRENCY) &&
                        jsonResponse.has(CID) &&
                        jsonResponse.has(CRID);
                break;
            case "html":
                isValid = jsonResponse.has(ADM) &&
                        jsonResponse.has(HEIGHT) &&
                        jsonResponse.has(WIDTH) &&
                        jsonResponse.has(BURL) &&
                        jsonResponse.has(PRICE) &&
                        jsonResponse.has(CURRENCY) &&
                        jsonResponse.has(CID) &&
                        jsonResponse.has(CRID);
                break;
            case "vast":
                // Vast ads need neither clickUrl nor burl, and videoCloseButton is checked
                // separately by the constructor.
                isValid = jsonResponse.has(ADM) &&
                        jsonResponse.has(HEIGHT) &&
                        jsonResponse.has(WIDTH) &&
                        jsonResponse.has(PRICE) &&
                        jsonResponse.has(CURRENCY) &&
                        jsonResponse.has(CID) &&
                        jsonResponse.has(CRID);
                break;
            case "error":
                // Both codes must exist, although the constructor reads only errorCode.
                isValid = jsonResponse.has(ERROR_CODE) &&
                        jsonResponse.has(SUB_ERROR_CODE);
                break;
        }
        return isValid;
    }

    public String getType() {
        return type;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getAdm() {
        return adm;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getBurl() {
        return burl;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCid() {
        return cid;
    }

    public String getCrid() {
        return crid;
    }

    public boolean isWithVideoCloseButton() {
        return withVideoCloseButton;
    }
}
