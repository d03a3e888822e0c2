/*
 * Downloads the text at a URL on its own thread, once start() is called, and writes it to a file
 * in the app's files directory. Content of 50 characters or fewer is not saved, so an existing
 * file keeps its old content, and a Firebase event records the short download. An IOException is
 * only logged.
 */
package com.synetro.gdzieonjest.stops;

import android.content.Context;
import android.util.Log;

import com.synetro.gdzieonjest.Firebase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class fileDownload extends Thread {

    private static final String TAG = "LUPDATE";
    private final String sourceUrl;
    private final String fileName;

    public fileDownload(String url,String s, Context c) {

        sourceUrl =url;
        // Only the file name is passed in; the directory comes from the context.
        fileName =c.getFilesDir() + "/"+s;
    }

    @Override
    public void run() {
        try {
            Log.i(TAG,"download from url:"+ sourceUrl +" to "+fileName);

            StringBuilder sb = new StringBuilder();
            URL url = new URL(sourceUrl );
            // Bytes are decoded with the platform default charset, and getBytes below writes them
            // back with the same charset.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));
            int c ;
            char [] buf=new char[8192];
            while ((c=in.read(buf))!=-1) {
                sb.append(buf,0,c);
            }
            in.close();

            // The whole content must exceed 50 characters; the log shows characters 1 to 49 as a
            // preview.
            if (sb.length()>50) {
                Log.i(TAG, "downloaded "+fileName+" " + sb.length() + "  " + sb.substring(1, 50) + "...");

                File stopsjson = new File(fileName);
                // Replaces any existing file with that name.
                try (FileOutputStream out = new FileOutputStream(stopsjson)) {
                    out.write(sb.toString().getBytes());
                }
                Log.i(TAG, "saved "+fileName);
            } else {
                Log.i(TAG,"downloaded file too short");
                Firebase.event("stops_too_short");
            }
        } catch (IOException e) {
            Log.i(TAG, "Error: "+e);
        }
    }
}
