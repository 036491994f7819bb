/*
 * Lazily builds one DefaultHttpClient on the first call and returns that same instance to every
 * later caller; because the method is synchronized, two threads making the first call at once
 * cannot build two clients. Requests use HTTP/1.1 with UTF-8 content and go through a pooled
 * ThreadSafeClientConnManager that serves both http and https.
 */
package com.peltevio.pwhttp;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * One HttpClient shared by all threads, with a thread-safe connection pool. A connect or read
 * that takes too long fails with an exception whose message contains "timed out".
 */
public class CustomerHttpClient {

	private static HttpClient httpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Every request runs on its own thread, so more than the default 2 connections per host.
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
			// Milliseconds to wait for a free pooled connection; this is separate from the 15000
			// ms connect limit and the 30000 ms read limit below.
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// These ports are used when a URL names none: 80 for http, 443 for https.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
