/*
 * Creates a log-query project by name, along with the upload type it uses by default.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;

public interface ProjectCreator {

	/**
	 * Creates the project at the service and records it for the current dataspace.
	 */
	LQProject create(String projectName, LQConstants.ProjectUploadType defaultUploadType) throws LQException;
}
