/*
 * Looks up and deletes log-query projects. Creating a project goes through the ProjectCreator this
 * manager hands out.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQProjectException;

public interface ProjectManager {

	/**
	 * Null when the current dataspace has no project of that name.
	 */
	LQProject getProject(String projectName) throws LQException;

	ProjectCreator getProjectCreator();

	void deleteProject(LQProject project) throws LQProjectException;
}
