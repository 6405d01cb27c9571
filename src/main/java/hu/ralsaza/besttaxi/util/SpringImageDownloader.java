/*
 * Supplies image bytes to Universal Image Loader, choosing a source by URI scheme. http and https
 * go over HttpURLConnection with manual redirect following and the stored session cookie for the
 * app's backend host. file, content and assets URIs are read locally, drawable ids are re-encoded
 * as PNG, and any other scheme throws UnsupportedOperationException. None of these methods declare
 * IOException, so checked I/O failures are rethrown unchecked through sneakyThrow and still reach
 * the loader as the original IOException.
 */
package hu.ralsaza.besttaxi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.DateUtils;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpringImageDownloader implements ImageDownloader {

    protected static final int MAX_REDIRECT_COUNT = 10;
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * 10 × 1000 ms = 10000 ms for both connect and read timeouts.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = (int) (10 * DateUtils.SECOND_IN_MILLIS);
    public static final int DEFAULT_HTTP_READ_TIMEOUT = (int) (10 * DateUtils.SECOND_IN_MILLIS);

    private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))";

    /**
     * Both constructors store the application context rather than the one passed in, so a passed
     * Activity is not retained by the downloader.
     */
    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    /**
     * @param context Application context
     */
    public SpringImageDownloader(Context context) {
        this.context = context.getApplicationContext();
        connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    /**
     * @param context        Application context
     * @param connectTimeout Connection timeout
     * @param readTimeout    Reading timeout
     */
    public SpringImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Scheme.ofUri classifies the URI by its prefix; anything it cannot match is handled by
     * getStreamFromOtherSource, which always throws.
     */
    @Override
    public InputStream getStream(String imageUri, Object extra) {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri, extra);
            case FILE:
                return getStreamFromFile(imageUri, extra);
            case CONTENT:
                return getStreamFromContent(imageUri, extra);
            case ASSETS:
                return getStreamFromAssets(imageUri, extra);
            case DRAWABLE:
                return getStreamFromDrawable(imageUri, extra);
            case UNKNOWN:
            default:
                return getStreamFromOtherSource(imageUri, extra);
        }
    }

    protected InputStream getStreamFromNetwork(String imageUri, Object extra) {
        try {
            HttpURLConnection conn = createConnection(imageUri, extra);

            int redirectCount = 0;
            // Follows at most 10 responses of any 3xx status; after that the last response is read
            // as it is. Each hop is rebuilt by createConnection, so the Location value (resolved
            // against the current address) is encoded again and carries the cookie only to the
            // app's backend host.
            while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
                // Resolving Location against the current URL turns a relative redirect such as
                // "/img/2.png" into an absolute address on the same host.
                conn = createConnection(new URL(conn.getURL(), conn.getHeaderField("Location")).toString(), extra);
                redirectCount++;
            }


            InputStream imageStream;
            try {
                imageStream = conn.getInputStream();
            } catch (IOException e) {
                throw e;
            }

            // getContentLength returns -1 when the server sends no length. A 4xx or 5xx final
            // response makes getInputStream throw an IOException, which leaves through
            // sneakyThrow.
            return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
        } catch (IOException e) {
            throw SpringImageDownloader.<RuntimeException>sneakyThrow(e);
        }
    }

    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Encoding happens here, so both the first request and every redirect hop go through the
        // same ALLOWED_URI_CHARS rules.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        SharedPreferencesHelper helper = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
        String sessionId = helper.getString("sessionid", "");
        // The stored sessionid value becomes the entire Cookie header of every request to the
        // app's backend host, including each redirect hop there; other hosts get no cookie.
        // Redirects are left to getStreamFromNetwork, so no hop skips this check.
        conn.setInstanceFollowRedirects(false);
        // Only the host names are compared, case-insensitively; the scheme and port of the backend
        // base URL are not compared.
        if (conn.getURL().getHost().equalsIgnoreCase(new URL(BestTaxiRequestUrlFactory.getInstance(context).getBestTaxiBaseUrl()).getHost())) {
            conn.setRequestProperty("Cookie", sessionId);
        }
        // The timeouts apply to each hop separately, so a chain of redirects can take several
        // times the configured limits in total.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    protected InputStream getStreamFromFile(String imageUri, Object extra) {
        try {
            String filePath = Scheme.FILE.crop(imageUri);
            return new ContentLengthInputStream(new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE), new File(filePath).length());
        } catch (IOException e) {
            throw SpringImageDownloader.<RuntimeException>sneakyThrow(e);
        }
    }

    protected InputStream getStreamFromContent(String imageUri, Object extra) {
        try {
            ContentResolver res = context.getContentResolver();

            Uri uri = Uri.parse(imageUri);

            // No content length is attached here, unlike the network and file sources.
            return res.openInputStream(uri);
        } catch (IOException e) {
            throw SpringImageDownloader.<RuntimeException>sneakyThrow(e);
        }
    }

    protected InputStream getStreamFromAssets(String imageUri, Object extra) {
        try {
            String filePath = Scheme.ASSETS.crop(imageUri);
            return context.getAssets().open(filePath);
        } catch (IOException e) {
            throw SpringImageDownloader.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The part after the drawable prefix must be a decimal resource id, otherwise parseInt throws
     * NumberFormatException. A drawable that is not a BitmapDrawable fails the cast.
     */
    protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
        String drawableIdString = Scheme.DRAWABLE.crop(imageUri);
        int drawableId = Integer.parseInt(drawableIdString);
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(drawableId);
        Bitmap bitmap = drawable.getBitmap();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect. The whole image is encoded
        // into memory before the stream is returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) {
        throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, imageUri));
    }

    /**
     * Rethrows a checked exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler asks for no throws
        // clause. The cast is erased at run time, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler sees the branch end.
        throw (T) thrown;
    }

}
