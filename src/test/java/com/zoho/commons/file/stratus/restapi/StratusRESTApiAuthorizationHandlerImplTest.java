/*
 * Tests StratusRESTApiAuthorizationHandlerImpl, which takes a WebRequest with a dataspace,
 * principal, resource and operation. It passes the request to the StratusRestApiRequestHandler
 * overload that matches the principal's class and the operation, or returns a DENY itself. The
 * nested Handler stands in for the service: it allows or denies on fixed values and records
 * whether the call came through MangoBeanImpl. serviceDocs writes the service name before any
 * test, and authorize builds every request with the same header map and the same remaining
 * arguments.
 */
package com.zoho.commons.file.stratus.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.TestSupplier;
import com.zoho.commons.bean.MangoBeanImpl;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.file.stratus.restapi.handler.StratusRestApiRequestHandler;
import com.zoho.commons.file.stratus.restapi.request.SignedUrlPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.request.UserPrincipalRESTAPIRequest;
import com.zoho.commons.file.stratus.restapi.resource.ElementResource;
import com.zoho.commons.file.stratus.restapi.resource.ObjectResource;
import com.zoho.commons.util.ZCLProperties;
import com.zoho.zos.sdk.application.rest.AuthorizationResult;
import com.zoho.zos.sdk.application.rest.ContainerAuthorizationResult;
import com.zoho.zos.sdk.application.rest.OperationType;
import com.zoho.zos.sdk.application.rest.ResultType;
import com.zoho.zos.sdk.application.rest.WebRequest;
import com.zoho.zos.sdk.application.rest.principal.AnonymousPrincipal;
import com.zoho.zos.sdk.application.rest.principal.Principal;
import com.zoho.zos.sdk.application.rest.principal.PrincipalType;
import com.zoho.zos.sdk.application.rest.principal.SignedUrlPrincipal;
import com.zoho.zos.sdk.application.rest.principal.UserPrincipal;
import com.zoho.zos.sdk.application.rest.resources.Resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class StratusRESTApiAuthorizationHandlerImplTest
{
	/** The using service's handler, found through its META-INF/services file. */
	public static class Handler implements StratusRestApiRequestHandler
	{
		/**
		 * Set on every result call to whether a MangoBeanImpl frame is on the call stack. Tests
		 * clear it first, so a true value can only come from the call under test.
		 */
		static boolean insideBiter;

		private static AuthorizationResult result(boolean allow, String why)
		{
			insideBiter = StackWalker.getInstance().walk(frames -> frames.anyMatch(frame -> frame.getClassName().equals(MangoBeanImpl.class.getName())));
			// An error message is set only on a DENY; an ALLOW carries null.
			return AuthorizationResult.builder().withResultType(allow ? ResultType.ALLOW : ResultType.DENY).withErrorMessage(allow ? null : why).build();
		}

		@Override
		public AuthorizationResult authorizeGetObject(UserPrincipalRESTAPIRequest request, ObjectResource objectResource)
		{
			// OBJECT's bucket is docs-42-reports, yet ALLOW here needs "reports", so the passing
			// first test shows the bucket reaches the handler without the docs-42- part. Any other
			// user, dataspace, bucket or key is denied with "not the owner".
			return result(request.getUserId().equals("u1") && request.getDataspaceName().equals("ds1") && objectResource.getBucketName().equals("reports")
					&& objectResource.getObjectKey().equals("a.txt"), "not the owner");
		}

		@Override
		public AuthorizationResult authorizeGetObject(SignedUrlPrincipalRESTAPIRequest request, ObjectResource objectResource)
		{
			// Only URLs signed by a USER are allowed. A denial names the signer, e.g. "signed by
			// svc" for a ZSERVICE signer named svc.
			return result(request.getSignedPrincipalType() == PrincipalType.USER, "signed by " + request.getSignedPrincipalName());
		}

		@Override
		public ContainerAuthorizationResult authorizeAddElement(UserPrincipalRESTAPIRequest request, ElementResource elementResource)
		{
			// Container operations answer with a ContainerAuthorizationResult; only element e1 is
			// allowed, and no error message is set.
			return ContainerAuthorizationResult.builder().withResultType(elementResource.getElementName().equals("e1") ? ResultType.ALLOW : ResultType.DENY).build();
		}
	}

	@BeforeAll
	static void serviceDocs() throws IOException
	{
		TestSupplier.get();
		Files.createDirectories(Path.of(ZCLProperties.CONTEXT_CONF_DIR));
		// Written once before any test, so every authorize call runs with service.name=docs in
		// place.
		Files.writeString(Path.of(ZCLProperties.CONTEXT_CONF_DIR, "stratus.properties"), "service.name=docs\n");
	}

	static AuthorizationResult authorize(String dataspace, Principal principal, Resource resource, OperationType operationType)
	{
		// A new handler is built for each call, and every request carries the same Range header
		// and fixed arguments, so results depend only on the four parameters.
		return new StratusRESTApiAuthorizationHandlerImpl()
				.authorizeWebRequest(new WebRequest(dataspace, principal, resource, operationType, Map.of("Range", List.of("bytes=0-1")), "r1", null, false));
	}

	static final Resource OBJECT = new com.zoho.zos.sdk.application.rest.resources.ObjectResource("docs-42-reports", "a.txt");

	@Test
	void theServiceHandlerDecidesInsideTheDataspace()
	{
		// Cleared first, so the true value asserted below can only come from this authorize call.
		Handler.insideBiter = false;
		assertEquals(ResultType.ALLOW, authorize("ds1", new UserPrincipal("u1"), OBJECT, OperationType.GET_OBJECT).getResultType());
		assertTrue(Handler.insideBiter);
		AuthorizationResult denied = authorize("ds1", new UserPrincipal("u2"), OBJECT, OperationType.GET_OBJECT);
		assertEquals(ResultType.DENY, denied.getResultType());
		assertEquals("not the owner", denied.getErrorMessage());
	}

	@Test
	void eachPrincipalReachesItsOwnOverloadOrTheDispatchersDeny()
	{
		// Handler overrides nothing for PUT_OBJECT, and the request is denied with "Unsupported
		// Operation".
		AuthorizationResult unsupported = authorize("ds1", new UserPrincipal("u1"), OBJECT, OperationType.PUT_OBJECT);
		assertEquals(ResultType.DENY, unsupported.getResultType());
		assertEquals("Unsupported Operation", unsupported.getErrorMessage());

		// An anonymous HEAD_OBJECT is denied with no error message, unlike the unsupported
		// operation above.
		AuthorizationResult anonymousHead = authorize("ds1", new AnonymousPrincipal(), OBJECT, OperationType.HEAD_OBJECT);
		assertEquals(ResultType.DENY, anonymousHead.getResultType());
		assertNull(anonymousHead.getErrorMessage());

		AuthorizationResult addElement = authorize("ds1", new UserPrincipal("u1"), new com.zoho.zos.sdk.application.rest.resources.ElementResource("docs-42-reports", "c1", "e1"), OperationType.ADD_ELEMENT);
		assertEquals(ResultType.ALLOW, assertInstanceOf(ContainerAuthorizationResult.class, addElement).getResultType());
		// GET_CONTAINER, which Handler does not override, still comes back as a
		// ContainerAuthorizationResult, and it is a DENY.
		AuthorizationResult getContainer = authorize("ds1", new UserPrincipal("u1"), new com.zoho.zos.sdk.application.rest.resources.ContainerResource("docs-42-reports", "c1"), OperationType.GET_CONTAINER);
		assertEquals(ResultType.DENY, assertInstanceOf(ContainerAuthorizationResult.class, getContainer).getResultType());

		// Signed-URL principals reach the signed overload, which decides by the signer's type
		// rather than the principal's name.
		assertEquals(ResultType.ALLOW, authorize("ds1", new SignedUrlPrincipal("u1", PrincipalType.USER), OBJECT, OperationType.GET_OBJECT).getResultType());
		assertEquals("signed by svc",
				authorize("ds1", new SignedUrlPrincipal("svc", PrincipalType.ZSERVICE), OBJECT, OperationType.GET_OBJECT).getErrorMessage());
	}

	@Test
	void aBlankDataspaceThrowsAndAnUnknownPrincipalIsDenied()
	{
		// A dataspace that is a single space is rejected with a ZCLException, not a DENY result.
		assertThrows(ZCLException.class, () -> authorize(" ", new UserPrincipal("u1"), OBJECT, OperationType.GET_OBJECT));
		// The lambda implements Principal and reports USER, but it is not one of the known
		// principal classes, so it is denied with "Unsupported Principal". Dispatch therefore goes
		// by the principal's class, not its reported type.
		AuthorizationResult unknown = authorize("ds1", () -> PrincipalType.USER, OBJECT, OperationType.GET_OBJECT);
		assertEquals(ResultType.DENY, unknown.getResultType());
		assertEquals("Unsupported Principal", unknown.getErrorMessage());
	}
}
