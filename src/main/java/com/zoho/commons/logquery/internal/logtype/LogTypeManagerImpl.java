/*
 * Looks up, lists and deletes log types on the remote log service through one shared manager
 * instance. Lookups send a request that lists every log type, then turn entries of the JSON
 * "result" array into LogTypeImpl objects, rebuilding each field through a fresh FieldImpl.
 * getLogType keeps only an exact name match that is active, while getAllLogTypes returns every
 * entry, inactive ones included. deleteLogType sends the trash action either at once or, when the
 * caller is inside a transaction, from a callback registered on that transaction.
 */
package com.zoho.commons.logquery.internal.logtype;

import com.adventnet.persistence.DataAccess;
import com.google.common.base.Preconditions;
import com.zoho.commons.logquery.Field;
import com.zoho.commons.logquery.FieldInstantiator;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.LogTypeCreator;
import com.zoho.commons.logquery.LogTypeManager;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQFieldException;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.exception.LQProjectException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.TransactionHandler;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogTypeManagerImpl implements LogTypeManager {


  private static final Logger LOGGER = Logger.getLogger(LogTypeManagerImpl.class.getName());
  private static LogTypeManagerImpl logTypeManagerInstance;

  /**
   * Created on the first call and reused afterwards.
   */
  public static LogTypeManager instance() {
    if (logTypeManagerInstance == null) {
      logTypeManagerInstance = new LogTypeManagerImpl();
    }
    return logTypeManagerInstance;

  }

  @Override
  public LogTypeCreator getLogTypeCreator() {
    return LogTypeCreatorImpl.instance();
  }

  @Override
  public LogType getLogType(String logTypeName) throws LQException {
    Preconditions.checkArgument(logTypeName != null && !logTypeName.isBlank());

    // The name set here is not sent, since the list action omits it; it only seeds the returned
    // object.
    LogTypeImpl logTypeObj = new LogTypeImpl();
    logTypeObj.setLogTypeName(logTypeName);
    logTypeObj.setAction(LogTypeImpl.Action.GET_ALL_SERVICE_LOGTYPES);
    JSONObject response = LQHttpHandler.executeGet(logTypeObj);
    // Scans the whole list for an exact, case-sensitive match; with no match the method returns
    // null.
    for (Object result : response.getJSONArray("result")) {
      JSONObject resultJson = (JSONObject) result;
      String logTypeNameFromJson = resultJson.getString("LOGTYPE_NAME");
      if(logTypeNameFromJson.equals(logTypeName)){
        boolean isActive = resultJson.getBoolean("IS_ACTIVE");
        // An inactive match is logged and reported as null, the same as not found.
        if(!isActive) {
          LOGGER.log(Level.SEVERE, "Logtype found, But its inactive. It is scheduled for deletion in ZLQ. Resp :: {0}", resultJson);
          return null;
        }
        logTypeObj.setLogTypeName(logTypeNameFromJson);
        // The readable category string must match a LogTypeCategory constant name exactly,
        // otherwise valueOf throws IllegalArgumentException.
        logTypeObj.setLogTypeCategory(LQConstants.LogTypeCategory.valueOf(resultJson.getString("LOGTYPE_TYPE_READABLE")));
        logTypeObj.setStatus(LQConstants.LogTypeStatus.fromBooleanValue(isActive));
        logTypeObj.addCommonFields(generateFields(resultJson.getJSONArray("fields")));
        return logTypeObj;
      }
    }
    return null;
  }

  @Override
  public Iterator<LogType> getAllLogTypes() throws LQException {
    // This object only carries the list request; the variable is then reused for each result.
    LogTypeImpl logType = new LogTypeImpl();
    logType.setAction(LogTypeImpl.Action.GET_ALL_SERVICE_LOGTYPES);
    JSONObject response = LQHttpHandler.executeGet(logType);
    JSONArray logTypeArray = response.getJSONArray("result");
    List<LogType> logTypes = new ArrayList<>(response.getJSONArray("result").length());
    for (Object logTypeObj : logTypeArray) {
      JSONObject logTypeJson = (JSONObject) logTypeObj;
      logType = new LogTypeImpl();
      String logTypeNameFromJson = logTypeJson.getString("LOGTYPE_NAME");
      logType.setLogTypeName(logTypeNameFromJson);
      logType.setLogTypeCategory(LQConstants.LogTypeCategory.valueOf(logTypeJson.getString("LOGTYPE_TYPE_READABLE")));
      // Status comes from IS_ACTIVE, so unlike getLogType inactive log types are kept.
      logType.setStatus(LQConstants.LogTypeStatus.fromBooleanValue(logTypeJson.getBoolean("IS_ACTIVE")));
      logType.addCommonFields(generateFields(logTypeJson.getJSONArray("fields")));
      logTypes.add(logType);
    }
    return logTypes.iterator();
  }

  private List<Field> generateFields(JSONArray fields) throws LQFieldException {
    List<Field> fieldList = new ArrayList<>(fields.length());
    for (Object fieldObj : fields) {
      // A new instantiator per field keeps flags set for one field out of the next.
      FieldInstantiator fieldInstantiator = getFieldInstantiator();
      JSONObject fieldJson = (JSONObject) fieldObj;
      fieldInstantiator.withName(fieldJson.getString("name"));
      // Only name, type and four boolean flags are read; a missing key makes org.json throw
      // JSONException.
      fieldInstantiator.withDataType(LQConstants.FieldDataType.fromStringValue(fieldJson.getString("type")));
      if (fieldJson.getBoolean("searchable")) {
        fieldInstantiator.searchableThroughQuery();
      }
      if (fieldJson.getBoolean("analysed")) {
        fieldInstantiator.withFieldValueBrokenIntoTokensForSearching();
      }
      if (fieldJson.getBoolean("groupby")) {
        fieldInstantiator.groupByEnabled();
      }
      if (fieldJson.getBoolean("stats")) {
        fieldInstantiator.aggregationEnabled();
      }
      fieldList.add(fieldInstantiator.instance());
    }
    return fieldList;
  }

  @Override
  public void deleteLogType(LogType logType) throws LQLogTypeException {
    Preconditions.checkNotNull(logType, "LogType Should Not be null.");
    try {
      // registerSynchronization throws RollbackException when the transaction is already marked
      // for rollback; that and SystemException end up as LQLogTypeException below.
      Transaction txn = DataAccess.getTransactionManager().getTransaction();
      if (txn != null) {
        // Delete only once the surrounding transaction has committed
        txn.registerSynchronization(new TransactionHandler(status -> {
          try {
            // Any other status passed in, such as a rollback, skips the deletion, so the log type
            // stays.
            if (status == Status.STATUS_COMMITTED) {
              ((LogTypeImpl) logType).setAction(LogTypeImpl.Action.DELETE);
              // Requires the passed object to be a LogTypeImpl, whose action has just been
              // switched to DELETE so the post carries the trash action.
              JSONObject response = LQHttpHandler.executePost((LogTypeImpl) logType);
              if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.LOGTYPE_DELETION.getValue())) {
                throw new LQProjectException(response.toString());
              }
            }
          } catch (LQException e) {
            // Failures are wrapped in RuntimeException and raised from the callback after
            // completion, when deleteLogType has already returned to its caller.
            throw new RuntimeException(e);
          }
        }));
      } else {
        ((LogTypeImpl) logType).setAction(LogTypeImpl.Action.DELETE);
        // With no transaction the delete is sent right away, and any non-success ErrorCode becomes
        // an LQLogTypeException carrying the response message and code.
        JSONObject response = LQHttpHandler.executePost((LogTypeImpl) logType);
        if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.LOGTYPE_DELETION.getValue())) {
          throw new LQLogTypeException((String) response.get("Message"), (int) response.get("ErrorCode"));
        }
      }
    } catch (LQException | SystemException | RollbackException e) {
      // Checked failures are rewrapped with their message only.
      throw new LQLogTypeException(e.getMessage());
    }

  }

  @Override
  public FieldInstantiator getFieldInstantiator() {
    // Returns a new, unshared FieldImpl on each call.
    return new FieldImpl();
  }

}
