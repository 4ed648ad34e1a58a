/*
 * Copies the body of an HTTP response into a local file, reading and writing in chunks of up to
 * one megabyte, and reports success as a boolean.
 */
package com.example.order2drink.Connection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    /**
     * 1048576 is 1024 × 1024 bytes, used as the read buffer size.
     */
    private static final int  MEGABYTE = 1048576;

    /** Returns true once the whole file is written; false when the download failed. */
    public static boolean downloadFile(String fileURL, File file) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fileURL);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();
            // Both streams are closed at the end of this block, before true is returned, so the
            // file is closed when the caller sees success.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength;
                // read returns -1 at the end of the stream, which ends the loop; with a non-empty
                // buffer it never returns 0.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // urlConnection is still null when the URL or openConnection failed, so disconnect
            // runs only for an opened connection; each caught exception is printed and the method
            // falls through to false.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return false;
    }
}
