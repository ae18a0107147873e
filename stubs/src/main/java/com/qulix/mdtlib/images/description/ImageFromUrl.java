// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.http.HttpStreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The image found at a URL. http and https URLs go through HttpStreamResolver, so they carry the
 * app's cookies; any other URL is opened with java.net.URL.
 */
public class ImageFromUrl extends Description {

    private final String _url;

    public ImageFromUrl(String url) {
        _url = url;
    }

    public String url() {
        return _url;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        if (_url == null)
            throw new IOException("No image URL");

        HttpStreamResolver.ResolvedStream stream = null;
        InputStream input;
        if (_url.startsWith("http://") || _url.startsWith("https://")) {
            stream = HttpStreamResolver.instance().resolveToStream(
                    new HttpRequestDescription(HttpMethod.GET, _url), null, null, null);
            input = stream.open();
        } else {
            input = new URL(_url).openStream();
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null)
                throw new IOException("Not an image: " + _url);
            return bitmap;
        } finally {
            input.close();
            if (stream != null)
                stream.close();
        }
    }

    @Override
    protected String key() {
        return "url(" + _url + ")";
    }
}
