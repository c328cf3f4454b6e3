/*
 * Authorizes a REST SDK web request in three steps: it checks the dataspace name, builds a request
 * object typed by the caller's principal, and passes that object with the SDK resource to
 * StratusRESTApiRequestDispatcher. The dispatch runs inside the callable given to
 * MangoBean.newBiter(dataSpaceName).bite. Any exception raised in that path is rethrown wrapped in
 * ZCLException, while an unknown principal type gets a DENY result.
 */
package com.zoho.commons.file.stratus.restapi;

import com.zoho.commons.bean.MangoBean;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.file.stratus.restapi.request.AnonymousPrincipalRESTApiRequest;
import com.zoho.commons.file.stratus.restapi.request.RESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.SignedUrlPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.UserPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.ZServicePrincipalRESTAPIRequest;
import com.zoho.zos.sdk.application.rest.AuthorizationResult;
import com.zoho.zos.sdk.application.rest.RestAuthorizationHandler;
import com.zoho.zos.sdk.application.rest.ResultType;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.AnonymousPrincipal;
import com.zoho.zos.sdk.application.rest.principal.SignedUrlPrincipal;
import com.zoho.zos.sdk.application.rest.principal.UserPrincipal;
import com.zoho.zos.sdk.application.rest.principal.ZServicePrincipal;

public class StratusRESTApiAuthorizationHandlerImpl extends RestAuthorizationHandler {

	@Override
	public AuthorizationResult authorizeWebRequest(WebRequest webRequest) {
		String dataSpaceName = webRequest.getDataspace();
		// A null, empty or whitespace-only dataspace is rejected before the try block, so this
		// ZCLException reaches the caller as is and is not wrapped a second time.
		if (dataSpaceName == null || dataSpaceName.isBlank()) {
			throw new ZCLException("Invalid dataspace :: " + dataSpaceName);
		}
		try {
			// The principal is tested against four types in turn. The cast on the built request
			// fixes which dispatcher overload is called at compile time. If
			// RESTAPIRequest.newInstance returns an object of another type, the cast throws and
			// the catch below wraps the error.
			if (webRequest.getPrincipal() instanceof UserPrincipal) {
				return MangoBean.newBiter(dataSpaceName).bite(() -> {
					return StratusRESTApiRequestDispatcher.getInstance().authorizeRESTApiRequest(
							(UserPrincipalRESTAPIRequest) RESTAPIRequest.newInstance(webRequest), webRequest.getResource());
				});
			} else if (webRequest.getPrincipal() instanceof AnonymousPrincipal) {
				return MangoBean.newBiter(dataSpaceName).bite(() -> {
					return StratusRESTApiRequestDispatcher.getInstance().authorizeRESTApiRequest(
							(AnonymousPrincipalRESTApiRequest) RESTAPIRequest.newInstance(webRequest), webRequest.getResource());
				});
			} else if (webRequest.getPrincipal() instanceof SignedUrlPrincipal) {
				return MangoBean.newBiter(dataSpaceName).bite(() -> {
					return StratusRESTApiRequestDispatcher.getInstance().authorizeRESTApiRequest(
							(SignedUrlPrincipalRESTAPIRequest) RESTAPIRequest.newInstance(webRequest), webRequest.getResource());
				});
			} else if (webRequest.getPrincipal() instanceof ZServicePrincipal) {
				return MangoBean.newBiter(dataSpaceName).bite(() -> {
					return StratusRESTApiRequestDispatcher.getInstance().authorizeRESTApiRequest(
							(ZServicePrincipalRESTAPIRequest) RESTAPIRequest.newInstance(webRequest), webRequest.getResource());
				});
			} else {
				// A null principal also ends here, because instanceof is false for null, so it
				// gets a DENY with a message and no exception.
				return AuthorizationResult.builder().withResultType(ResultType.DENY).withErrorMessage("Unsupported Principal").build();
			}
		}
		catch(Exception e) {
			throw new ZCLException(e);
		}
	}
}
