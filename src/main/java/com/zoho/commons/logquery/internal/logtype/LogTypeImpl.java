/*
 * Describes a log type, with its name, category, status and fields, and doubles as the HTTP
 * request for log-type operations on the remote service. The Action set on an instance picks both
 * the URL and which parameters getParams sends: ADD_OR_UPDATE sends the name, action value,
 * category and the fields as a JSON array; DELETE sends the name and the trash action;
 * GET_ALL_SERVICE_LOGTYPES sends neither name nor action. An action must be set before getURL or
 * getParams is called.
 */
package com.zoho.commons.logquery.internal.logtype;

import com.google.common.base.Preconditions;
import com.zoho.commons.Validates;
import com.zoho.commons.logquery.Field;
import com.zoho.commons.logquery.LogType;
import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.internal.LQConstants;
import com.zoho.commons.logquery.internal.sender.HttpCaller;
import com.zoho.commons.util.ZCLProperties;
import com.zoho.queue.shaded.org.apache.http.HttpEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogTypeImpl implements LogType, HttpCaller, Validates {

  /**
   * Each constant pairs the value sent in the "action" parameter with the URL the request goes to;
   * a null value means no action parameter is sent.
   */
  public enum Action {
    ADD_OR_UPDATE("ADD_OR_UPDATE", COMMON_LOGTYPE_OPERATOINS_URL),
    DELETE("MOVE_TO_TRASH", COMMON_LOGTYPE_OPERATOINS_URL),
    GET_ALL_SERVICE_LOGTYPES(null, GET_ALL_COMMON_LOGTYPES_URL);
    private final String actionValue;
    private final String logsUrl;

    Action(String actionValue, String logsUrl) {
      this.actionValue = actionValue;
      this.logsUrl = logsUrl;
    }

    public String getActionValue() {
      return actionValue;
    }
  }

  /**
   * Both URLs are built once when the class is initialised, from the "log.query.domain" property
   * with an https prefix and a fixed endpoint path.
   */
  private static final String COMMON_LOGTYPE_OPERATOINS_URL = "https://" + ZCLProperties.getString("log.query.domain") + LQConstants.Endpoint.COMMON_LOGTYPE_ACTION.getEndpoint();
  private static final String GET_ALL_COMMON_LOGTYPES_URL = "https://" + ZCLProperties.getString("log.query.domain") + LQConstants.Endpoint.GET_ALL_COMMON_LOGTYPES.getEndpoint();

  private long logTypeID;
  private String logTypeName;
  private LQConstants.LogTypeCategory type;
  private LQConstants.LogTypeStatus status;

  @Override
  public String getName() {
    return logTypeName;
  }

  @Override
  public LQConstants.LogTypeCategory getCategory() {
    return type;
  }

  @Override
  public LQConstants.LogTypeStatus getStatus() {
    return status;
  }

  @Override
  public Iterator<Field> getFields() {
    // Returns an iterator over the internal list itself, not over a copy.
    return commonFields.iterator();
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  private final List<Field> commonFields = new ArrayList<>();
  private Action action;

  @Override
  public String getURL() {
    // Throws NullPointerException when no action is set rather than returning a null URL.
    return Objects.requireNonNull(action).logsUrl;
  }

  @Override
  public Map<String, String> getParams() throws LQException {
    HashMap<String, String> params = new HashMap<>();
    // Listing all log types needs no name, so only the other actions send it.
    if (action != Action.GET_ALL_SERVICE_LOGTYPES) {
      params.put("logtype", logTypeName);
    }
    // GET_ALL_SERVICE_LOGTYPES has a null value and so sends no action parameter; a null action
    // field fails here with NullPointerException.
    if (action.actionValue != null && !action.actionValue.isBlank()) {
      params.put("action", action.actionValue);
    }
    if (action == Action.ADD_OR_UPDATE) {
      // For ADD_OR_UPDATE the category must be set, and the fields parameter is left out entirely
      // when the list is empty.
      params.put("logtypeCategory", type.toString());
      if (commonFields.size() > 0) {
        params.put("fields", getFieldsAsJsonArray(commonFields));
      }
    }
    return addISCSignature(params);
  }

  private static String getFieldsAsJsonArray(List<Field> commonFields) {
    JSONArray jsonArr = new JSONArray();
    for (Field obj : commonFields) {
      // Every field must be a FieldImpl, otherwise the cast throws ClassCastException, and each
      // must have a field format set.
      FieldImpl field = (FieldImpl) obj;
      // Each field becomes one object with eight keys, and the whole array is sent as one string
      // parameter.
      JSONObject jsonObj = new JSONObject();
      jsonObj.put("name", field.getFieldName());
      jsonObj.put("type", field.getDataType().getValue());
      jsonObj.put("analysed", field.isAnalysed());
      jsonObj.put("groupby", field.isGroupBy());
      jsonObj.put("stats", field.isStat());
      jsonObj.put("searchable", field.isSearchable());
      jsonObj.put("storage", field.isStorable());
      jsonObj.put("field_format", field.getFieldFormat().getFieldFormatID());
      jsonArr.put(jsonObj);
    }
    return jsonArr.toString();
  }

  @Override
  public Map<String, String> getHeaders() {
    return null;
  }

  @Override
  public HttpEntity getEntity() throws IOException {
    return null;
  }

  public void setLogTypeName(String logTypeName) {
    // Blank names are rejected as well as null.
    Preconditions.checkArgument(logTypeName != null && !logTypeName.isBlank(), "LogType Name Should not be null");
    this.logTypeName = logTypeName;
  }

  public void setLogTypeCategory(LQConstants.LogTypeCategory logTypeType) {
    Preconditions.checkNotNull(logTypeType, "LogType Category Should not be null", logTypeType);
    this.type = logTypeType;
  }

  public void setStatus(LQConstants.LogTypeStatus status) {
    Preconditions.checkNotNull(status, "LogType Status Should not be null", status);
    this.status = status;
  }

  public void addCommonField(Field field) {
    commonFields.add(field);
  }

  public void addCommonFields(List<Field> fields) {
    commonFields.addAll(fields);
  }

  @Override
  public boolean validate() {
    // Status is not checked, so a log type built only for a request can pass with no status set.
    Preconditions.checkArgument(logTypeName != null && !logTypeName.isBlank(), "Invalid Logtype name %s", logTypeName);
    Preconditions.checkNotNull(commonFields, "CommonFields should not be null");
    Preconditions.checkNotNull(type, "Category should not be null");
    Preconditions.checkNotNull(action, "Action should not be null");
    return true;
  }

  @Override
  public String toString() {
    return "LogTypeImpl{" +
        "logTypeID=" + logTypeID +
        ", logTypeName='" + logTypeName + '\'' +
        ", type=" + type +
        '}';
  }
}
