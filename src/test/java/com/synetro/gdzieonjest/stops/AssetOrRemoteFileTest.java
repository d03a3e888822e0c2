/*
 * Checks how AssetOrRemoteFile.load chooses between a file in the files directory and the bundled
 * asset of the same name. A long enough downloaded copy wins, and a short one falls back to the
 * asset. With no asset, the file is read whatever its length, and with neither, load returns an
 * empty string.
 */
package com.synetro.gdzieonjest.stops;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.AssetOrRemoteFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetOrRemoteFileTest {

    @Test
    public void downloadedCopyWinsOnlyWhenLongEnoughElseTheAsset() throws Exception {
        Context c = AppRun.app();
        String asset;
        try (InputStream in = c.getAssets().open("gda_stops.json")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File downloaded = new File(c.getFilesDir(), "gda_stops.json");
        assertEquals(asset, AssetOrRemoteFile.load(c, "gda_stops.json"));

        // Thirty records make about 1290 characters, enough to win. The 999-character prefix below
        // is too short and loses to the asset.
        String full = "[" + "{\"id\":\"1\",\"name\":\"Downloaded\",\"x\":1,\"y\":2},".repeat(30) + "{}]";
        Files.writeString(downloaded.toPath(), full);
        assertEquals(full, AssetOrRemoteFile.load(c, "gda_stops.json"));

        Files.writeString(downloaded.toPath(), full.substring(0, 999));
        assertEquals(asset, AssetOrRemoteFile.load(c, "gda_stops.json"));

        // No xyz asset exists, so even a two-character file is returned as it is.
        Files.writeString(new File(c.getFilesDir(), "xyz_stops.json").toPath(), "[]");
        assertEquals("[]", AssetOrRemoteFile.load(c, "xyz_stops.json"));
        assertEquals("", AssetOrRemoteFile.load(c, "xyz_places.json"));
    }
}
