/*
 * A stateless singleton that builds a fresh LogTypeImpl on each call, validates it and posts it to
 * the service. On success it returns the log type marked active.
 */
package com.zoho.commons.logquery.internal.logtype;

import com.zoho.commons.logquery.Field;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.LogTypeCreator;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQLogTypeException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.sender.LQHttpHandler;

import java.util.List;

import org.json.JSONObject;

public class LogTypeCreatorImpl implements LogTypeCreator {

  private static final LogTypeCreatorImpl LOG_TYPE_CREATOR_INSTANCE = new LogTypeCreatorImpl();

  private LogTypeCreatorImpl() {
  }

  public static LogTypeCreatorImpl instance() {
    return LOG_TYPE_CREATOR_INSTANCE;
  }

  @Override
  public LogType createOrUpdate(String logTypeName, LQConstants.LogTypeCategory category, List<Field> fields) throws LQException {
    LogTypeImpl logType = new LogTypeImpl();
    logType.setLogTypeName(logTypeName);
    logType.setLogTypeCategory(category);
    logType.addCommonFields(fields);
    logType.setAction(LogTypeImpl.Action.ADD_OR_UPDATE);
    // Validation runs before any request, so a bad definition fails without contacting the
    // service.
    logType.validate();
    JSONObject response = LQHttpHandler.executePost(logType);
    // Any ErrorCode other than 3001 throws, carrying the service's code. The cast to int expects
    // that code to be an Integer in the JSON.
    if (!response.get("ErrorCode").equals(LQConstants.SuccessCode.LOGTYPE_ADD_OR_UPDATE.getValue())) {
      throw new LQLogTypeException((String) response.get("Message"), (int) response.get("ErrorCode"));
    }
    // The status is set here in code; it is not read from the reply.
    logType.setStatus(LQConstants.LogTypeStatus.ACTIVE);
    return logType;
  }
}
