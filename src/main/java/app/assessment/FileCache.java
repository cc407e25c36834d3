/*
 * Downloads files from URLs into a local cache folder and returns their absolute paths, reusing
 * any file already stored under the same name. The constructor picks the folder, downloadToCache
 * streams the response through copyStream, and an end-of-stream flag decides whether the written
 * file is kept or deleted.
 */
package app.assessment;

import android.content.Context;
import android.graphics.Typeface;

import network.HttpClient;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class FileCache {

    private final File cacheDir;
    private static final Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();
    public FileCache(Context context) {
        //Find the dir to save cached files
        String sdState = android.os.Environment.getExternalStorageState();
        // When external storage is mounted, the cache lives in a "witbox" folder there; otherwise
        // the app's own cache directory is used.
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            cacheDir = new File(sdDir, "witbox");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, so a
     * caller cannot tell a finished copy from a broken one by this method alone.
     */
    public void copyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1) {
                    return;
                }
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
        }
    }

    public String downloadToCache(String fileName, String url) {

        String formatTemp = "%s";
        String filename=String.format(formatTemp, fileName);
        File f = new File(cacheDir, filename);

        // An existing file is returned as is, without checking its contents or the URL again.
        if (!f.exists()) {
            // from web
            InputStream is = null;
            OutputStream os = null;
            boolean complete = false;
            try {
                // Set only when the network stream reports end of data. This is how a complete
                // copy is told apart from one that copyStream cut short.
                final boolean[] ended = {false};
                is = new FilterInputStream(HttpClient.openStream(new URL(url))) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        if (n == -1) {
                            ended[0] = true;
                        }
                        return n;
                    }
                };
                os = new FileOutputStream(f);
                copyStream(is, os);
                os.close();
                // complete requires both the end-of-stream mark and a successful close of the
                // file.
                complete = ended[0];
            }  catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
                // A partial or failed download is deleted, so only complete files stay cached. The
                // path is still returned and then points at no file.
                if (!complete) {
                    f.delete();
                }
            }
        }
        return f.getAbsolutePath();
    }
}
