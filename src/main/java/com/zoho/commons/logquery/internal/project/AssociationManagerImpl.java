/*
 * Builds one log-type association for a project and applies it to the remote service through
 * LQHttpHandler and to the LQ_Log_Type_Association table. The fluent with* methods fill one config
 * object, and associate, updateAssociation and removeAssociation then read it, so a log type must
 * be set before any of them is called. The project's cached set of associated log-type names is
 * kept in step with each change. If a JTA transaction is active, associate registers a hook that
 * undoes the remote association on rollback. removeAssociation instead defers its remote removal
 * until the transaction commits.
 */
package com.zoho.commons.logquery.internal.project;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.google.common.base.Preconditions;
import com.zoho.commons.db.rdbms.DBAccessAPI;
import com.zoho.commons.db.rdbms.UpdateStatement;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.commons.logquery.AssociationManager;
import com.zoho.commons.logquery.LQProject;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.TransactionHandler;
import com.zoho.commons.logquery.internal.logtype.LogTypeImpl;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.json.JSONObject;

public class AssociationManagerImpl implements AssociationManager {
    private static final Logger LOGGER = Logger.getLogger(AssociationManagerImpl.class.getName());
    /**
     * Holds every setting for this manager, including the current action, and is never reset. A
     * second operation on the same manager therefore reuses the log type, days and description set
     * earlier.
     */
    private final LogTypeAssociationConfigImpl logTypeAssociationConfig = new LogTypeAssociationConfigImpl();

    /**
     * Takes the project's params through a cast, so any LQProject other than LQProjectImpl fails
     * here with ClassCastException.
     */
    private AssociationManagerImpl(LQProject lqProject) {
        logTypeAssociationConfig.setProjectParams(((LQProjectImpl) lqProject).getProjectParams());
    }
    /**
     * Each call builds a fresh manager, so builder state is never carried from one caller's chain
     * to another.
     */
    static AssociationManagerImpl instance(LQProject project) {
        return new AssociationManagerImpl(project);
    }

    @Override
    public AssociationManager withLogType(LogType logType) {
        // The cast accepts only LogTypeImpl; any other LogType implementation throws
        // ClassCastException.
        logTypeAssociationConfig.setLogType((LogTypeImpl) logType);
        return this;
    }

    @Override
    public AssociationManager withStorageRetentionDays(int storageDays) {
        logTypeAssociationConfig.setStorageDays(storageDays);
        return this;
    }

    @Override
    public AssociationManager withDescription(String description) {
        logTypeAssociationConfig.setDescription(description);
        return this;
    }
    @Override
    public AssociationManager withSearchableDays(int searchableDays){
        logTypeAssociationConfig.setSearchableDays(searchableDays);
        return this;
    }

    @Override
    public void associate() throws LQException {
        // Validation runs first, so an incomplete config fails before any network call or database
        // write.
        logTypeAssociationConfig.validate();
        // Duplicates are caught against the cached name set, not the table, and before any remote
        // call is made.
        if(doesAssociationExist()) {
            throw new LQProjectException("The logtype already got associated");
        }
        try {
            logTypeAssociationConfig.setAction(LogTypeAssociationConfigImpl.Action.ASSOCIATE);
            JSONObject response = LQHttpHandler.executePost(logTypeAssociationConfig);
            // Any reply whose ErrorCode does not equal the association success code becomes an
            // LQLogTypeException carrying the reply's message and code. The local row is then
            // never written.
            if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.ASSOCIATION.getValue())) {
                throw new LQLogTypeException((String) response.get("Message"),(int)response.get("ErrorCode"));
            }
            try {
                // getTransaction yields null when no transaction is bound to the thread; in that
                // case no compensation is registered and the remote association stands on its own.
                Transaction txn = DataAccess.getTransactionManager().getTransaction();
                if(txn!=null) {
                    // undo the remote association if the local transaction does not commit
                    txn.registerSynchronization(new TransactionHandler(status -> {
                        try {
                            // Both a completed rollback and a rollback-only status undo the remote
                            // association; a commit or any other status leaves it in place.
                            if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK) {
                                // Drops the name that step 120 added to the cached set inside this
                                // transaction. It then reuses the same config object, switched to
                                // REMOVE, for the undo call.
                                logTypeAssociationConfig.getProjectParams().removeLogType(logTypeAssociationConfig.getLogType().getName());
                                logTypeAssociationConfig.setAction(LogTypeAssociationConfigImpl.Action.REMOVE);
                                JSONObject result = LQHttpHandler.executePost(logTypeAssociationConfig);
                                // The removal reply is judged against the same association success
                                // code as the association reply.
                                if (!result.get("ErrorCode").equals(LQConstants.SuccessCode.ASSOCIATION.getValue())) {
                                    throw new LQProjectException(result.toString());
                                }
                            }
                        }
                        catch (LQException e){
                            // The argument array holds the log type first and the project second,
                            // matching the {0} and {1} placeholders.
                            LOGGER.log(Level.SEVERE,"Exception in Rollback handling :  Project Name-{1} LogType-{0}", new Object[]{logTypeAssociationConfig.getLogType().getName(),logTypeAssociationConfig.getProjectParams().getProjectName()});
                            // The failure leaves the callback as an unchecked exception, since
                            // only LQException is caught here.
                            throw new RuntimeException(e);
                        }
                    }));
                }
            }catch (SystemException | RollbackException e){
                throw new RuntimeException(e);
            }
            // The new row records the project id, log-type name, description and both day counts
            // taken from the config.
            Row newAssociation = new Row("LQ_Log_Type_Association");
            newAssociation.set("PROJECT_ID", logTypeAssociationConfig.getProjectParams().getProjectId());
            newAssociation.set("LOGTYPE_NAME", logTypeAssociationConfig.getLogType().getName());
            newAssociation.set("DESCRIPTION", logTypeAssociationConfig.getDescription());
            newAssociation.set("STORAGE_RETENTION_DAYS", logTypeAssociationConfig.getStorageDays());
            newAssociation.set("SEARCHABLE_DAYS",logTypeAssociationConfig.getSearchableDays());
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(newAssociation);
            DBAccessAPI.getNoModuleInstance().update(dataObject);
            // The cached set is updated only after the row write returns, so a DataAccessException
            // leaves the set unchanged.
            logTypeAssociationConfig.getProjectParams().getAssociatedLogTypes().add(logTypeAssociationConfig.getLogType().getName());
        } catch (DataAccessException e) {
            // Only the message of the database error is kept in the wrapped exception.
            throw new LQProjectException(e.getMessage());
        }
    }

    @Override
    public void updateAssociation() throws LQException {
        logTypeAssociationConfig.validate();
        // An update sends the same ASSOCIATE action as associate(). No existence check and no
        // transaction hook apply here: the remote change goes first, and the row update follows
        // only if it succeeds.
        logTypeAssociationConfig.setAction(LogTypeAssociationConfigImpl.Action.ASSOCIATE);
        JSONObject response = LQHttpHandler.executePost(logTypeAssociationConfig);
        if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.ASSOCIATION.getValue())) {
            throw new LQLogTypeException((String) response.get("Message"),(int)response.get("ErrorCode"));
        }
        // Only the row for this project id and log-type name is targeted. Just the description and
        // the two day counts are rewritten.
        UpdateQuery updateQuery = new UpdateQueryImpl("LQ_Log_Type_Association");
        updateQuery.setCriteria(ZCCriteria.get(new Column("LQ_Log_Type_Association","PROJECT_ID"),logTypeAssociationConfig.getProjectParams().getProjectId(),0).
                and(ZCCriteria.get(new Column("LQ_Log_Type_Association","LOGTYPE_NAME"),logTypeAssociationConfig.getLogType().getName(), 0)));
        updateQuery.setUpdateColumn("DESCRIPTION",logTypeAssociationConfig.getDescription());
        updateQuery.setUpdateColumn("STORAGE_RETENTION_DAYS",logTypeAssociationConfig.getStorageDays());
        updateQuery.setUpdateColumn("SEARCHABLE_DAYS",logTypeAssociationConfig.getSearchableDays());
        // try-with-resources closes the statement even when executeUpdate throws.
        try (UpdateStatement updateStatement = DBAccessAPI.getNoModuleInstance().getUpdateStatement(updateQuery)) {
            updateStatement.executeUpdate();
        } catch (ZCLSQLException e) {
            throw new LQProjectException(e);
        }

    }


    @Override
    public boolean doesAssociationExist() {
        Preconditions.checkNotNull(logTypeAssociationConfig.getLogType(), "LogType should not be null");
        Preconditions.checkNotNull(logTypeAssociationConfig.getProjectParams(), "Project should not be null");
        return logTypeAssociationConfig.getProjectParams().doesLogTypeAssociated(logTypeAssociationConfig.getLogType().getName());
    }

    @Override
    public void removeAssociation() throws LQException {
        Preconditions.checkNotNull(logTypeAssociationConfig.getLogType(), "LogType should not be null");
        Preconditions.checkNotNull(logTypeAssociationConfig.getProjectParams(), "Project should not be null");
        try {
            // This LQProjectException is not in the catch list below, so it reaches the caller
            // unwrapped.
            if(!doesAssociationExist()) {
                throw new LQProjectException("Association Not Exist");
            }
            Transaction txn = DataAccess.getTransactionManager().getTransaction();
            if(txn != null) {
                // remove the remote association only once the local transaction has committed
                txn.registerSynchronization(new TransactionHandler(status -> {
                    try {
                        // REMOVE is sent only after a commit. Every other final status puts the
                        // name back into the cached set, reversing the removal at the end of this
                        // method.
                        if (status == Status.STATUS_COMMITTED) {
                            logTypeAssociationConfig.setAction(LogTypeAssociationConfigImpl.Action.REMOVE);
                            JSONObject response = LQHttpHandler.executePost(logTypeAssociationConfig);
                            if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.ASSOCIATION.getValue())) {
                                throw new LQLogTypeException((String) response.get("Message"), (int) response.get("ErrorCode"));
                            }
                        } else {
                            logTypeAssociationConfig.getProjectParams().getAssociatedLogTypes().add(logTypeAssociationConfig.getLogType().getName());
                        }
                    } catch(LQException e){
                        LOGGER.log(Level.SEVERE, "Exception in Rollback handling :  Project Name-{1} LogType-{0}", new Object[]{logTypeAssociationConfig.getLogType().getName(), logTypeAssociationConfig.getProjectParams().getProjectName()});
                        throw new RuntimeException(e);
                    }
                }));
            }
            else {
                // With no transaction, the remote removal happens first, and the local row is
                // deleted only if the service reports success.
                logTypeAssociationConfig.setAction(LogTypeAssociationConfigImpl.Action.REMOVE);
                JSONObject response = LQHttpHandler.executePost(logTypeAssociationConfig);
                if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.ASSOCIATION.getValue())) {
                    throw new LQLogTypeException((String) response.get("Message"), (int) response.get("ErrorCode"));
                }
            }
            Criteria criteria=new Criteria(new Column("LQ_Log_Type_Association","PROJECT_ID"), logTypeAssociationConfig.getProjectParams().getProjectId(), 0);
            criteria=criteria.and(new Criteria(new Column("LQ_Log_Type_Association","LOGTYPE_NAME"), logTypeAssociationConfig.getLogType().getName(), 0, false));
            DeleteQuery query=new DeleteQueryImpl("LQ_Log_Type_Association");
            query.setCriteria(criteria);
            // The delete targets the one association row for this project and log-type name.
            DBAccessAPI.getNoModuleInstance().delete(query);
            // The cached set drops the log type at once, even when the remote removal is still
            // waiting for commit; a transaction that does not commit puts it back.
            logTypeAssociationConfig.getProjectParams().removeLogType(logTypeAssociationConfig.getLogType().getName());
        } catch (ZCLSQLException | SystemException | RollbackException e) {
            throw new LQProjectException(e.getMessage());
        }
    }
}
