package com.zalnelia.sdk.ads.utils.externalappintent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URLs in an app outside the SDK, such as the browser or a store app.
 */
public class ExternalAppIntentHandler {

    /**
     * Opens the url through an ACTION_VIEW intent. A null url or a url that no app can open is
     * logged and otherwise ignored.
     *
     * @param context The Activity (or a view's context) that starts the app.
     * @param url     The url to open.
     */
    public void openUrl(Context context, String url) {
        try {
            // Uri.parse of a null url throws NullPointerException, which is caught together with
            // the case where no app can open the url.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (NullPointerException | ActivityNotFoundException e) {
            // The failure is only printed; the caller learns nothing of it.
            e.printStackTrace();
        }
    }
}
