/*
 * Loads and deletes projects from one lazily created shared instance. getProject reads the project
 * row and its association rows in a single left-joined query limited to the current dataspace. It
 * turns them into an LQProjectImpl whose params hold a mutable set of associated log-type names.
 * deleteProject asks the remote service to delete the project, either at once or after the current
 * transaction commits, and then deletes the local LQ_Project row.
 */
package com.zoho.commons.logquery.internal.project;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.base.Preconditions;
import com.zoho.commons.db.rdbms.DBAccessAPI;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.ProjectCreator;
import com.zoho.commons.logquery.ProjectManager;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.TransactionHandler;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;
import com.zoho.commons.util.ZCLDataSpaceIDSupplier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.json.JSONObject;

public class ProjectManagerImpl implements ProjectManager {
    private static final Logger LOGGER= Logger.getLogger(ProjectManagerImpl.class.getName());
    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static ProjectManagerImpl projectManagerInstance;
    private ProjectManagerImpl() {
    }
    public static ProjectManagerImpl instance() {
        if (projectManagerInstance == null) {
            projectManagerInstance = new ProjectManagerImpl();
        }
        return projectManagerInstance;
    }

    @Override
    public LQProject getProject(String projectName) throws LQException {
        try {
            // Blank names are rejected as well as null ones; the IllegalArgumentException is not
            // caught below, so it reaches the caller as is.
            Preconditions.checkArgument(projectName != null && !projectName.isBlank(), "Project Name should not be null");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("LQ_Project"));
            selectQuery.addSelectColumn(new Column("LQ_Project","PROJECT_ID"));
            selectQuery.addSelectColumn(new Column("LQ_Project","NAME"));
            selectQuery.addSelectColumn(new Column("LQ_Project","LQ_APP_ID"));
            selectQuery.addSelectColumn(new Column("LQ_Project","DEFAULT_UPLOAD_TYPE"));
            selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association","ASSOCIATION_ID"));
            selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association","PROJECT_ID"));
            selectQuery.addSelectColumn(new Column("LQ_Log_Type_Association","LOGTYPE_NAME"));
            // The left join keeps a project that has no associations, which then yields its row
            // and an empty name set.
            selectQuery.addJoin(new Join("LQ_Project","LQ_Log_Type_Association",new String[]{"PROJECT_ID"}, new String[]{"PROJECT_ID"}, Join.LEFT_JOIN));
            // Matching needs both the current dataspace id and the exact name, so a project of the
            // same name in another dataspace is not found.
            selectQuery.setCriteria(ZCCriteria.get(new Column("LQ_Project","ZCL_DATASPACE_ID"), ZCLDataSpaceIDSupplier.getInstance().getZCLDataspaceID(), 0).
                    and(ZCCriteria.get(new Column("LQ_Project","NAME"), projectName, 0)));
            DataObject  dataObject = DBAccessAPI.getNoModuleInstance().getDataObject(selectQuery);


            // When no project row matches, the method returns null rather than throwing.
            Row row=dataObject.getRow("LQ_Project");
            if(row==null)
            {
                return null;
            }
            ProjectParamsImpl projectParams= new ProjectParamsImpl();
            projectParams.setProjectName(row.getString("NAME"));
            projectParams.setProjectId(row.getLong("PROJECT_ID"));
            projectParams.setLqAppId(row.getString("LQ_APP_ID"));
            // The stored int code is mapped through setUploadType(int); a code with no matching
            // constant leaves the FILE default.
            projectParams.setUploadType(row.getInt("DEFAULT_UPLOAD_TYPE").intValue());


            // Each joined association row adds its log-type name, and the set absorbs repeats. For
            // example, rows for "access", "error" and "access" give {"access", "error"}.
            Iterator<Row> logTypes = dataObject.getRows("LQ_Log_Type_Association");
            Set<String> associatedLogTypes = new HashSet<>();
            while (logTypes.hasNext())
            {
                row=logTypes.next();
                associatedLogTypes.add(row.getString("LOGTYPE_NAME"));
            }
            // This HashSet is mutable and is later edited in place by the association manager.
            projectParams.setAssociatedLogTypes(associatedLogTypes);

            return new LQProjectImpl(projectParams);
        }catch(DataAccessException | ZCLSQLException e){
            throw new LQProjectException(e);
        }
    }

    @Override
    public ProjectCreator getProjectCreator() {
        return ProjectCreatorImpl.instance();
    }

    @Override
    public void deleteProject(LQProject project) throws LQProjectException {
        Preconditions.checkNotNull(project, "Project Should Not be null.");
        // The config pairs the project's params with the DELETE action; the cast requires an
        // LQProjectImpl.
        LQProjectConfig projConfig = new LQProjectConfig(((LQProjectImpl) project).getProjectParams(), LQProjectImpl.Action.DELETE);
        try {
            Transaction txn = DataAccess.getTransactionManager().getTransaction();
            if (txn != null) {
                // delete the remote project only once the local transaction has committed
                txn.registerSynchronization(new TransactionHandler(status -> {
                    try {
                        // The remote delete is sent only after a commit. On rollback nothing is
                        // sent, so the remote project survives along with the restored local row.
                        if (status == Status.STATUS_COMMITTED) {
                            JSONObject response = LQHttpHandler.executePost(projConfig);
                            if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.PROJECT_DELETION.getValue())) {
                                throw new LQProjectException(response.toString());
                            }
                        }
                    } catch(LQException e){
                            LOGGER.log(Level.SEVERE,"Exception in TransactionHandling : ",e);
                            throw new RuntimeException(e);
                    }
                }));
            } else {
                // With no transaction, the remote delete runs first, and the local row is removed
                // only if the service reports success.
                JSONObject response = LQHttpHandler.executePost(projConfig);
                if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.PROJECT_DELETION.getValue())) {
                    throw new LQProjectException(response.toString());
                }
            }
            DeleteQuery deleteQuery = new DeleteQueryImpl("LQ_Project");
            // The local delete matches on project id alone.
            deleteQuery.setCriteria(new Criteria(new Column("LQ_Project", "PROJECT_ID"), ((LQProjectImpl) project).getProjectParams().getProjectId(), 0));
            DBAccessAPI.getNoModuleInstance().delete(deleteQuery);
        } catch (LQException  | ZCLSQLException | SystemException | RollbackException e) {
            throw new LQProjectException(e.getMessage());
        }
    }

}
