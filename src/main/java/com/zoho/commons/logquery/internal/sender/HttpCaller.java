/*
 * Describes one call to the log-query service so that LQHttpHandler can build the request from it:
 * the URL, the parameters, optional headers and an optional body. An implementer builds its own
 * parameter map and passes it through addISCSignature last. That step computes an HMAC over the
 * sorted parameters and stores it under iscsignature in the same map.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.util.ZCLProperties;
import com.zoho.queue.shaded.org.apache.http.HttpEntity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request to the log-query service: its URL, parameters, headers and body.
 */
public interface HttpCaller {

	String ISC_SIGNATURE_PARAM = "iscsignature";

	Map<String, String> getParams() throws LQException;

	/** None by default. */
	default Map<String, String> getHeaders() {
		return null;
	}

	/** No body by default: the parameters go as a form. */
	default HttpEntity getEntity() throws IOException {
		return null;
	}

	String getURL();

	/**
	 * Signs the request for the service: the stand-in of the inter-service sign-in adds the
	 * signature of the parameters as one more parameter.
	 */
	default Map<String, String> addISCSignature(Map<String, String> params) throws LQException {
		try {
			// The map is changed in place and also returned, so it must be mutable; an immutable
			// map such as one from Map.of throws here.
			params.put(ISC_SIGNATURE_PARAM, sign(params));
			return params;
		} catch (GeneralSecurityException e) {
			throw new LQException("Could not sign the request", e);
		}
	}

	/**
	 * HMAC-SHA256, under the key the setting log.query.isc.key names, of the parameters but the
	 * signature, sorted by name, as name=value lines.
	 */
	static String sign(Map<String, String> params) throws GeneralSecurityException {
		StringBuilder content = new StringBuilder();
		// Copying into a TreeMap sorts by name, so the signed text does not depend on the caller's
		// map order. Skipping the signature entry means a map that already holds one signs the
		// same. For {b=2, a=1} the text is "a=1\nb=2\n".
		new TreeMap<>(params).forEach((name, value) -> {
			if (!ISC_SIGNATURE_PARAM.equals(name)) {
				content.append(name).append('=').append(value).append('\n');
			}
		});
		Mac mac = Mac.getInstance("HmacSHA256");
		// The key is looked up from the settings on every call to sign.
		mac.init(new SecretKeySpec(ZCLProperties.getString("log.query.isc.key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
