package com.renravio.support;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Asset file handler.
 * Copies assets to the app's private files directory.
 */
public final class AssetCopier {

    /**
     * Copy an asset, optionally followed by a second asset, into one file in the files directory.
     */
    public static void copyAsset(String firstFile, String secondFile, String outputFile) {
        try (InputStream firstStream = AppState.inputService.getAssets().open(firstFile, AssetManager.ACCESS_BUFFER);
             InputStream secondStream = secondFile != null ? AppState.inputService.getAssets().open(secondFile, AssetManager.ACCESS_BUFFER) : null) {
            File filesDir = AppState.inputService.getFilesDir();
            // Any existing file is deleted first, so the result is only the copied contents, never
            // appended to old data.
            File target = new File(filesDir.getPath() + "/" + outputFile);
            if (target.exists()) {
                target.delete();
            }
            // If the file cannot be created, the method returns without copying; the streams are
            // closed on every way out.
            if (!target.createNewFile()) {
                return;
            }

            try (FileOutputStream fos = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];

                // Copy first file
                int bytesRead;
                while ((bytesRead = firstStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }

                // Copy second file if present
                if (secondFile != null) {
                    while ((bytesRead = secondStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
