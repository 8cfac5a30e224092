package io.pelradex.sdk.utils.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the SDK's bundled asset files.
 */
public class FileAssetsUtil {
    /**
     * Must match the bundled asset's file name.
     */
    private static final String GAME_CONFIG_FILE = "defaultGameConfigAndroid.json";

    /**
     * The caller closes the stream.
     */
    public InputStream getGameConfigFileAsset(Context context) throws IOException {
        // Throws IOException when the asset file is not in the app's assets.
        return context.getAssets().open(GAME_CONFIG_FILE);
    }
}
