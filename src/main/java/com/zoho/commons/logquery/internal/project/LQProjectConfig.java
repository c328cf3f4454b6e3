/*
 * Builds the parameter map and URL for one project action. LQHttpHandler posts it, as
 * ProjectCreatorImpl does for CREATE.
 */
package com.zoho.commons.logquery.internal.project;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.sender.HttpCaller;

import java.util.HashMap;
import java.util.Map;

/**
 * The request for one action on a project at the service.
 */
public class LQProjectConfig implements HttpCaller {
    private final ProjectParamsImpl projectParams;
    private final LQProjectImpl.Action action;

    /**
     * Package-private, so only classes in this package build project requests.
     */
    LQProjectConfig(ProjectParamsImpl projectParams, LQProjectImpl.Action action) {
        this.projectParams = projectParams;
        this.action = action;
    }

    /**
     * The app id goes once the service has given one.
     */
    @Override
    public Map<String, String> getParams() throws LQException {
        Map<String, String> params = new HashMap<>();
        params.put("action", action.getValue());
        params.put("project", projectParams.getProjectName());
        if (projectParams.getLqAppId() != null) {
            params.put(LQConstants.LQApiParamKey.APP_ID.getKey(), projectParams.getLqAppId());
        }
        // addISCSignature receives the finished map, so any parameter added after this call would
        // not pass through it.
        return addISCSignature(params);
    }

    @Override
    public String getURL() {
        return LQConstants.Endpoint.PROJECT_ACTION.getURL();
    }
}
