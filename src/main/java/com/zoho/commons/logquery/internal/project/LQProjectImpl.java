/*
 * Represents one loaded project as a handle over its ProjectParamsImpl, which it passes on to
 * query builders and association managers. Name, id and the associated log-type set are read
 * straight from those params. Every put overload funnels into the list-plus-upload-type form. That
 * form rejects log types absent from the cached association set and otherwise hands the records to
 * the sender chosen for the upload type.
 */
package com.zoho.commons.logquery.internal.project;

import com.zoho.commons.logquery.AssociationManager;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.QueryBuilder;
import com.zoho.commons.logquery.data.LogRecord;
import com.zoho.commons.logquery.data.LogRecordBuilder;
import com.zoho.commons.logquery.data.LogRecordImpl;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQUploadException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.QueryBuilderImpl;
import com.zoho.commons.logquery.internal.sender.LogSenderFactory;
import com.zoho.commons.logquery.internal.sender.LogSenderResource;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LQProjectImpl implements LQProject{
    private final ProjectParamsImpl projectParams;
    /**
     * Each constant carries the action string sent to the remote service; CREATE maps to
     * "CREATE_SKIP_IAM", and the others use their own names.
     */
    public enum Action {
        CREATE("CREATE_SKIP_IAM"),
        DELETE("DELETE"),
        UNDO_DELETE("UNDO_DELETE"),
        RENAME("RENAME");
        private final String value;
        Action(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Package-private, so projects come from ProjectManagerImpl.getProject rather than from
     * callers.
     */
    LQProjectImpl(ProjectParamsImpl projectParams) {
        this.projectParams = projectParams;
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return QueryBuilderImpl.instance(projectParams);
    }

    @Override
    public LogRecordBuilder getLogRecordBuilder() {
        // Returns a new builder over an empty JSON object on each call; it holds nothing from the
        // project.
        return new LogRecordImpl(new JSONObject());
    }

    @Override
    public AssociationManager getLogTypeAssociationManager() {
        // Each call yields a separate manager with its own builder state.
        return AssociationManagerImpl.instance(this);
    }

    @Override
    public String getProjectName() {
        return projectParams.getProjectName();
    }

    @Override
    public Long getProjectId() {
        return projectParams.getProjectId();
    }

    @Override
    public Set<String> getAssociatedLogTypes() {
        // Returns the params' own set object, the same one that association managers add to and
        // remove from.
        return projectParams.getAssociatedLogTypes();
    }
    @Override
    public void put(LogType logType, LogRecord record) throws LQException {
        // The record is wrapped in a one-element list and sent with the project's default upload
        // type.
        put(logType, Collections.singletonList(record), projectParams.getUploadType());

    }

    @Override
    public void put(LogType logType, LogRecord record, LQConstants.ProjectUploadType uploadType) throws LQException {
        put(logType, Collections.singletonList(record), uploadType);
    }

    @Override
    public void put(LogType logType, List<LogRecord> recordList) throws LQException {
        put(logType, recordList, projectParams.getUploadType());
    }

    @Override
    public void put(LogType logType, List<LogRecord> recordList, LQConstants.ProjectUploadType uploadType) throws LQException {
        // The check reads only the cached set loaded with the project; if that set was never set,
        // this throws NullPointerException.
        if (projectParams.doesLogTypeAssociated(logType.getName())) {
            // The sender is picked by upload type, and the resource bundles the project's app id,
            // the log-type name and the records.
            LogSenderFactory.getInstance(uploadType).send(LogSenderResource.getSenderResource(projectParams.getLqAppId(), logType.getName(), recordList, uploadType));
        } else {
            throw new LQUploadException("Association Not Exist for this logtype");
        }
    }

    /**
     * Package-private access that lets the managers in this package reach the shared params.
     */
    ProjectParamsImpl getProjectParams(){
        return projectParams;
    }

    @Override
    public String toString() {
        return "LQProjectImpl{projectParams=" + projectParams + "}";
    }
}
