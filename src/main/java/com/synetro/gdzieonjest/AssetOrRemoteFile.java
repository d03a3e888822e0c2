/*
 * Loads a named text file, preferring a copy in the app's internal files directory and falling
 * back to the bundled asset of the same name. An analytics event records which source supplied the
 * data.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AssetOrRemoteFile {

    /**
     * Reads the whole stream into memory in 8 KB chunks and decodes it as UTF-8; any failure shows
     * a short toast and yields an empty string.
     */
    private static String loadTextFile(Context context, InputStream inputStream) {
        String json;
        try {

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, and the > 0 test stops the loop there.
            while ((length = inputStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            inputStream.close();
            json = outStream.toString("UTF8");

        } catch (Exception ex) {
            Toast.makeText(context, "memory low", Toast.LENGTH_SHORT).show();
            json = "";
        }
        return json;
    }
    public static String load(Context context, String file) {
        Log.d("LUPDATE","load "+file);
        String path = context.getFilesDir()+"/"+file;
        File downloadedFile = new File(path);
        InputStream inputStream=null;
        String json="";
        if (downloadedFile.exists()) {
            try {
                inputStream = new FileInputStream(path);
                Log.d("LUPDATE","loading data downloaded");
                json = loadTextFile(context, inputStream);
                Log.d("LUPDATE","length "+json.length());
                Firebase.event("stopsRemote");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A downloaded file that could not be opened, or whose text is shorter than 1000
        // characters, is treated as unusable and replaced by the asset copy.
        if (inputStream == null || json.length() < 1000)  {

            Log.d("LUPDATE","loading data from assets");
            Firebase.event("stopsLocal");
            try {
                // If the asset cannot be opened, json keeps whatever the downloaded read produced.
                json = loadTextFile(context, context.getAssets().open(file));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return json;
    }

}
