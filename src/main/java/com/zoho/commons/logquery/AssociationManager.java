/*
 * A fluent builder for one log type's association. The caller sets the log type, the retention and
 * searchable days and a description, then associates, updates or removes it. doesAssociationExist
 * lets a caller choose between associate and updateAssociation.
 */
package com.zoho.commons.logquery;

import com.zoho.commons.logquery.exception.LQException;

/**
 * The association of a log type with one project: how long its records are kept and searchable.
 */
public interface AssociationManager {

	AssociationManager withLogType(LogType logType);

	AssociationManager withStorageRetentionDays(int storageDays);

	AssociationManager withDescription(String description);

	AssociationManager withSearchableDays(int searchableDays);

	void associate() throws LQException;

	void updateAssociation() throws LQException;

	boolean doesAssociationExist();

	void removeAssociation() throws LQException;
}
