/*
 * Turns an HttpCaller into a java.net.http request, sends it through one shared client and parses
 * the reply body as a JSONObject. executeGet puts the encoded parameters in the query string.
 * executePost sends them as a form body, or in the query string when the caller supplies an
 * entity, whose bytes then become the body. Both end in execute, which adds the caller's headers,
 * sends synchronously and wraps I/O failures and interrupts as LQException.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.queue.shaded.org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Sends the requests to the log-query service over HTTPS and gives its JSON answer, whatever its
 * ErrorCode; the callers check that.
 */
public final class LQHttpHandler {

	/**
	 * One client is built when the class loads and is used by every call from every thread.
	 */
	private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

	private LQHttpHandler() {
	}

	public static JSONObject executeGet(HttpCaller caller) throws LQException {
		return execute(HttpRequest.newBuilder(URI.create(caller.getURL() + "?" + encode(caller.getParams()))).GET(), caller);
	}

	/**
	 * The parameters go as a form, or, when the request has an entity, in the URL with the entity
	 * as the body.
	 */
	public static JSONObject executePost(HttpCaller caller) throws LQException {
		Map<String, String> params = caller.getParams();
		try {
			HttpEntity entity = caller.getEntity();
			if (entity == null) {
				return execute(HttpRequest.newBuilder(URI.create(caller.getURL())).header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(encode(params))), caller);
			}
			// The entity's stream is read fully into memory and closed before the request is sent.
			try (InputStream content = entity.getContent()) {
				return execute(HttpRequest.newBuilder(URI.create(caller.getURL() + "?" + encode(params)))
						.POST(HttpRequest.BodyPublishers.ofByteArray(content.readAllBytes())), caller);
			}
		} catch (IOException e) {
			throw new LQException("Could not read the request entity", e);
		}
	}

	private static JSONObject execute(HttpRequest.Builder request, HttpCaller caller) throws LQException {
		Map<String, String> headers = caller.getHeaders();
		if (headers != null) {
			// Added after the Content-Type that executePost sets; Builder.header adds a value
			// rather than replacing one, so a caller header of the same name becomes a second
			// value.
			headers.forEach(request::header);
		}
		try {
			// The body is parsed whatever the HTTP status. A body that is not a JSON object makes
			// the JSONObject constructor throw a JSONException, which is not caught here.
			return new JSONObject(HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
		} catch (IOException e) {
			throw new LQException("Log query service call failed : " + caller.getURL(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that code further up the stack still sees the
			// interrupt.
			Thread.currentThread().interrupt();
			throw new LQException("Log query service call interrupted : " + caller.getURL(), e);
		}
	}

	private static String encode(Map<String, String> params) {
		// Keys and values are percent-encoded as UTF-8 and joined with &, so {q=a b} becomes
		// q=a+b. An empty map gives an empty string, which leaves a bare ? on the URL.
		return params.entrySet().stream()
				.map(param -> URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}
}
