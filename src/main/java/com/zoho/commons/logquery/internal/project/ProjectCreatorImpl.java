/*
 * A stateless singleton whose create call touches both the service and the local database. Nothing
 * is written locally unless the service accepts the project. If the database write fails, the
 * project remains at the service without a local row.
 */
package com.zoho.commons.logquery.internal.project;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.commons.db.rdbms.DBAccessAPI;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.ProjectCreator;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;
import com.zoho.commons.util.ZCLDataSpaceIDSupplier;

import org.json.JSONObject;

public class ProjectCreatorImpl implements ProjectCreator {
    private static final ProjectCreatorImpl PROJECT_CREATOR_INSTANCE = new ProjectCreatorImpl();

    private ProjectCreatorImpl() {
    }

    public static ProjectCreatorImpl instance() {
        return PROJECT_CREATOR_INSTANCE;
    }

    /**
     * The service creates the project and gives its app id; then the LQ_Project row records it,
     * and the project is read back from there.
     */
    @Override
    public LQProject create(String projectName, LQConstants.ProjectUploadType defaultUploadType) throws LQException {
        ProjectParamsImpl projectParams = new ProjectParamsImpl();
        projectParams.setProjectName(projectName);
        JSONObject response = LQHttpHandler.executePost(new LQProjectConfig(projectParams, LQProjectImpl.Action.CREATE));
        // Any ErrorCode other than 2001 throws with the service's message, before any database
        // work starts.
        if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.PROJECT_CREATION.getValue())) {
            throw new LQProjectException((String) response.get("Message"));
        }
        try {
            Row project = new Row("LQ_Project");
            project.set("NAME", projectName);
            // The app id is read from the reply's result object under appid. getJSONObject and
            // getString throw JSONException if either is missing, and this catch does not handle
            // that exception.
            project.set("LQ_APP_ID", response.getJSONObject("result").getString(LQConstants.LQApiParamKey.APP_ID.getKey()));
            project.set("DEFAULT_UPLOAD_TYPE", defaultUploadType.getIntValue());
            // The row is tied to the current dataspace, which is the scope
            // ProjectManager.getProject looks in when the project is read back.
            project.set("ZCL_DATASPACE_ID", ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID());
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(project);
            DBAccessAPI.getNoModuleInstance().update(dataObject);
        } catch (DataAccessException e) {
            // A database failure is wrapped, and the original exception is kept as the cause.
            throw new LQProjectException(e);
        }
        return ProjectManagerImpl.instance().getProject(projectName);
    }
}
