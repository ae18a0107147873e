// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.http;

import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.pair.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.RedirectStrategy;
import cz.msebera.android.httpclient.client.cache.HttpCacheStorage;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectStrategy;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.cache.CacheConfig;
import cz.msebera.android.httpclient.impl.client.cache.CachingHttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Sends HttpRequestDescriptions over HTTP with the cz.msebera httpclient. All requests share one
 * cookie store and one connection pool. resolveToStream only prepares the request; it is sent
 * when the returned ResolvedStream is opened, which must happen off the main thread.
 */
public class HttpStreamResolver {

    private static final int TIMEOUT_MILLIS = 30000;

    private static final HttpStreamResolver _instance = new HttpStreamResolver();
    private static final BasicCookieStore _cookieStore = new BasicCookieStore();
    private static final PoolingHttpClientConnectionManager _connections = createConnectionManager();

    public static HttpStreamResolver instance() {
        return _instance;
    }

    /** The cookies every request has received so far, the session cookie among them. */
    public static List<Cookie> getCookies() {
        return _cookieStore.getCookies();
    }

    public ResolvedStream resolveToStream(HttpRequestDescription description,
                                          HttpCacheStorage cacheStorage,
                                          CacheConfig cacheConfig,
                                          Receiver<HttpResponse> hook) {
        return resolveToStream(description, cacheStorage, cacheConfig, hook, null);
    }

    /**
     * As above, with the redirect strategy to use instead of the default one. The hook, when not
     * null, gets the response (status and headers) on the main thread before its body is read,
     * unless the stream has been aborted by then.
     */
    public ResolvedStream resolveToStream(HttpRequestDescription description,
                                          HttpCacheStorage cacheStorage,
                                          CacheConfig cacheConfig,
                                          Receiver<HttpResponse> hook,
                                          RedirectStrategy redirectStrategy) {
        HttpClientBuilder builder;
        if (cacheStorage != null || cacheConfig != null) {
            CachingHttpClientBuilder cachingBuilder = CachingHttpClientBuilder.create();
            if (cacheStorage != null)
                cachingBuilder.setHttpCacheStorage(cacheStorage);
            if (cacheConfig != null)
                cachingBuilder.setCacheConfig(cacheConfig);
            builder = cachingBuilder;
        } else {
            builder = HttpClientBuilder.create();
        }

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setConnectionRequestTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();

        CloseableHttpClient client = builder
                .setConnectionManager(_connections)
                .setConnectionManagerShared(true)
                .setDefaultCookieStore(_cookieStore)
                .setDefaultRequestConfig(requestConfig)
                .setRedirectStrategy(redirectStrategy != null ? redirectStrategy : DefaultRedirectStrategy.INSTANCE)
                .build();

        return new ResolvedStream(client, createRequest(description), hook);
    }

    private static PoolingHttpClientConnectionManager createConnectionManager() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
        manager.setMaxTotal(20);
        manager.setDefaultMaxPerRoute(10);
        return manager;
    }

    /**
     * GET, HEAD and DELETE carry the parameters in the query string. POST, PUT and PATCH send the
     * description's body when it has one (parameters then go in the query string), otherwise the
     * parameters as a UTF-8 form body.
     */
    private static HttpRequestBase createRequest(HttpRequestDescription description) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Pair<String, String> parameter : description.parameters())
            parameters.add(new BasicNameValuePair(parameter.first, parameter.second));

        HttpBody body = description.body();
        HttpRequestBase request;
        switch (description.method()) {
            case GET:
                request = new HttpGet(withQuery(description.url(), parameters));
                break;
            case HEAD:
                request = new HttpHead(withQuery(description.url(), parameters));
                break;
            case DELETE:
                request = new HttpDelete(withQuery(description.url(), parameters));
                break;
            default:
                HttpEntityEnclosingRequestBase withBody = createRequestWithBody(description.method());
                HttpEntity entity;
                if (body != null) {
                    withBody.setURI(withQuery(description.url(), parameters));
                    entity = body.entity();
                } else {
                    withBody.setURI(URI.create(description.url()));
                    entity = new UrlEncodedFormEntity(parameters, Charset.forName("UTF-8"));
                }
                withBody.setEntity(entity);
                request = withBody;
                break;
        }

        for (Pair<String, String> header : description.headers())
            request.addHeader(header.first, header.second);
        return request;
    }

    private static HttpEntityEnclosingRequestBase createRequestWithBody(HttpMethod method) {
        switch (method) {
            case POST:
                return new HttpPost();
            case PUT:
                return new HttpPut();
            case PATCH:
                return new HttpPatch();
            default:
                throw new IllegalArgumentException("No body for " + method);
        }
    }

    private static URI withQuery(String url, List<NameValuePair> parameters) {
        if (parameters.isEmpty())
            return URI.create(url);
        try {
            URIBuilder builder = new URIBuilder(url);
            builder.addParameters(parameters);
            return builder.build();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Bad URL: " + url, e);
        }
    }

    /**
     * One prepared request. open() sends it and returns the body; close() releases the connection.
     * abort() may be called from any thread at any time and makes a pending or running open()
     * fail.
     */
    public static class ResolvedStream {

        private final CloseableHttpClient _client;
        private final HttpRequestBase _request;
        private final Receiver<HttpResponse> _hook;
        private volatile boolean _aborted;
        private volatile CloseableHttpResponse _response;

        ResolvedStream(CloseableHttpClient client, HttpRequestBase request, Receiver<HttpResponse> hook) {
            _client = client;
            _request = request;
            _hook = hook;
        }

        /** Sends the request (blocking) and returns the response body, empty when there is none. */
        public InputStream open() throws IOException {
            if (_aborted)
                throw new IOException("Request aborted: " + _request.getRequestLine());

            final CloseableHttpResponse response = _client.execute(_request);
            _response = response;

            if (_hook != null) {
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!_aborted)
                            _hook.receive(response);
                    }
                });
            }

            HttpEntity entity = response.getEntity();
            return entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
        }

        /** The body's charset as the response declares it, UTF-8 when it does not. */
        public Charset charset() {
            CloseableHttpResponse response = _response;
            Charset charset = null;
            if (response != null && response.getEntity() != null) {
                try {
                    charset = ContentType.getOrDefault(response.getEntity()).getCharset();
                } catch (RuntimeException e) {
                    // A malformed or unknown charset falls back to UTF-8.
                }
            }
            return charset != null ? charset : Charset.forName("UTF-8");
        }

        public void abort() {
            _aborted = true;
            _request.abort();
        }

        public void close() {
            try {
                CloseableHttpResponse response = _response;
                if (response != null)
                    response.close();
                _client.close();
            } catch (IOException e) {
                // Nothing is left to release.
            }
        }
    }
}
