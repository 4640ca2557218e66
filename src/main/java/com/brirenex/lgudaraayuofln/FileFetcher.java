/*
 * Opens an HTTP connection and rejects a non-2xx status or a listed MIME type before any file is
 * written. It then copies the body into the file in chunks sized by the listener. The listener
 * learns the total first, then each running count, and may stop the copy. Only a body read to its
 * end stays on disk, and the connection is closed on every path.
 */
package com.brirenex.lgudaraayuofln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file over HTTP, reporting progress to a listener.
 */
public final class FileFetcher {
  public interface FetchListener {
    int getBufferSize();

    /**
     * Returns true to stop the fetch.
     */
    boolean onProgress(long fetchedBytes);

    void setTotalBytes(long totalBytes);
  }

  private FileFetcher() {
  }

  public static void fetch(String fromUri, File toFile, String acceptHeader,
                           Collection<String> unacceptableMimeTypes, FetchListener listener)
          throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
    try {
      if(acceptHeader != null) {
        connection.setRequestProperty("Accept", acceptHeader);
      }
      final int code = connection.getResponseCode();
      // Only 2xx passes; a 304 or 404 throws here, before the file is opened.
      if((code < 200) || (code > 299)) {
        throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
      }
      final String contentType = connection.getContentType();
      if((contentType != null) && (unacceptableMimeTypes != null)) {
        // Parameters after ';' are dropped, so "audio/mpeg; charset=x" is matched as "audio/mpeg".
        final String mimeType = contentType.split(";")[0].trim();
        if(unacceptableMimeTypes.contains(mimeType)) {
          throw new IOException("Unacceptable content type: " + mimeType);
        }
      }
      listener.setTotalBytes(connection.getContentLengthLong());
      final byte[] buffer = new byte[listener.getBufferSize()];
      long fetchedBytes = 0;
      boolean whole = false;
      try (InputStream in = connection.getInputStream();
           OutputStream out = new FileOutputStream(toFile)) {
        int count;
        while((count = in.read(buffer)) != -1) {
          out.write(buffer, 0, count);
          fetchedBytes += count;
          if(listener.onProgress(fetchedBytes)) {
            break;
          }
        }
        // This is true only when read returned -1. A listener stop leaves count at the last chunk
        // size, so the file is deleted, just as it is when an exception escapes.
        whole = (count == -1);
      } finally {
        // A part is not kept: an existing file counts as downloaded.
        if(!whole) {
          toFile.delete();
        }
      }
    } finally {
      connection.disconnect();
    }
  }
}
