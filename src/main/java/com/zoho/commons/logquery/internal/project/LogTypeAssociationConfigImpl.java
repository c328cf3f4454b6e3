/*
 * Collects an association's settings through package-private setters, checks them in validate, and
 * turns them into signed parameters for the association endpoint. Only this package can fill it
 * in, but its getters are public. The action decides how many settings go out.
 */
package com.zoho.commons.logquery.internal.project;

import com.google.common.base.Preconditions;
import com.zoho.commons.Validates;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.logtype.LogTypeImpl;
import com.zoho.commons.logquery.internal.sender.HttpCaller;

import java.util.HashMap;
import java.util.Map;

/**
 * A log type's association with a project, and the request that associates or removes it at the
 * service.
 */
public class LogTypeAssociationConfigImpl implements HttpCaller, Validates {

    public enum Action {
        ASSOCIATE,
        REMOVE
    }

    private ProjectParamsImpl projectParams;
    private LogTypeImpl logType;
    private String description;
    private int storageDays;
    private int searchableDays;
    /**
     * Must be set before getParams, because a null action throws NullPointerException at
     * action.name().
     */
    private Action action;

    public ProjectParamsImpl getProjectParams() {
        return projectParams;
    }

    void setProjectParams(ProjectParamsImpl projectParams) {
        this.projectParams = projectParams;
    }

    public LogTypeImpl getLogType() {
        return logType;
    }

    void setLogType(LogTypeImpl logType) {
        this.logType = logType;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public int getStorageDays() {
        return storageDays;
    }

    void setStorageDays(int storageDays) {
        this.storageDays = storageDays;
    }

    public int getSearchableDays() {
        return searchableDays;
    }

    void setSearchableDays(int searchableDays) {
        this.searchableDays = searchableDays;
    }

    void setAction(Action action) {
        this.action = action;
    }

    @Override
    public boolean validate() {
        // A null project or log type throws NullPointerException with the given message. validate
        // never returns false: it either returns true or throws.
        Preconditions.checkNotNull(projectParams, "Project should not be null");
        Preconditions.checkNotNull(logType, "LogType should not be null");
        // Both day counts must be at least 1, even for REMOVE, whose request does not send them.
        // For example, storageDays of 0 throws IllegalArgumentException with the message "Invalid
        // storage retention days : 0". The two counts are not compared with each other.
        Preconditions.checkArgument(storageDays > 0, "Invalid storage retention days : %s", storageDays);
        Preconditions.checkArgument(searchableDays > 0, "Invalid searchable days : %s", searchableDays);
        return true;
    }

    /**
     * A removal names only the app and the log type.
     */
    @Override
    public Map<String, String> getParams() throws LQException {
        Map<String, String> params = new HashMap<>();
        params.put(LQConstants.LQApiParamKey.APP_ID.getKey(), projectParams.getLqAppId());
        params.put("logtype", logType.getName());
        // Sends the constant's name exactly as written: ASSOCIATE or REMOVE.
        params.put("action", action.name());
        if (action == Action.ASSOCIATE) {
            if (description != null) {
                params.put("description", description);
            }
            // Day counts go as decimal strings; for example, 30 is sent as "30".
            params.put("storageDays", String.valueOf(storageDays));
            params.put("searchableDays", String.valueOf(searchableDays));
        }
        return addISCSignature(params);
    }

    @Override
    public String getURL() {
        return LQConstants.Endpoint.ASSOCIATION_ACTION.getURL();
    }
}
