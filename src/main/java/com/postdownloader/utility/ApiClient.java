/*
 * Sends GET requests through a Retrofit service that is built once, for one shared instance, and
 * attaches whatever header map setHeaders last stored. Callers call setHeaders before fetchUrl.
 * Each result is an RxJava Observable that wraps the raw Response, so callers see the status code
 * and the unparsed body.
 */
package com.postdownloader.utility;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Fetches Instagram's pages with the headers last set
 */
public class ApiClient {

    /**
     * Relative URLs given to fetchUrl resolve against this base. Retrofit requires a base URL that
     * ends in a slash.
     */
    public static final String BASE_URL = "https://www.instagram.com/";

    private static ApiClient instance;

    private final Service service;
    private Map<String, String> headers = new HashMap<>();

    interface Service {
        @GET
        Observable<Response<ResponseBody>> fetch(@Url String url, @HeaderMap Map<String, String> headers);
    }

    private ApiClient() {
        service = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map itself, not a copy, so later edits to that map show up in every
        // later request.
        this.headers = headers;
    }

    /** One GET of an absolute URL, or of a path on BASE_URL. */
    public Observable<Response<ResponseBody>> fetchUrl(String url) {
        return service.fetch(url, headers);
    }
}
