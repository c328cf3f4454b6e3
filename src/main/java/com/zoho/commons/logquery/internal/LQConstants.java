/*
 * Groups, as nested enums, the fixed values that the log-query client sends and checks. These are
 * endpoint paths joined to the configured domain, parameter keys, sort orders, field types, and
 * the success codes compared with the ErrorCode of a response.
 */
package com.zoho.commons.logquery.internal;

import com.zoho.commons.util.ZCLProperties;

/**
 * The log-query service's names and values: its endpoints, request parameters and the codes its
 * answers carry.
 */
public final class LQConstants {

  private LQConstants() {
  }

  /**
   * The int value is what goes into the DEFAULT_UPLOAD_TYPE column of LQ_Project; for example,
   * ZQUEUE is stored as 2.
   */
  public enum ProjectUploadType {
    FILE(1),
    ZQUEUE(2);
    private final int intValue;

    ProjectUploadType(int intValue) {
      this.intValue = intValue;
    }

    public int getIntValue() {
      return intValue;
    }
  }

  public enum Endpoint {
    PROJECT_ACTION("/api/project/action"),
    COMMON_LOGTYPE_ACTION("/api/logtype/action"),
    GET_ALL_COMMON_LOGTYPES("/api/logtype/all"),
    ASSOCIATION_ACTION("/api/project/logtype/action"),
    UPLOAD("/api/logs/upload"),
    SEARCH("/api/logs/search");
    private final String endpoint;

    Endpoint(String endpoint) {
      this.endpoint = endpoint;
    }

    public String getEndpoint() {
      return endpoint;
    }

    /**
     * The endpoint on the service that the setting log.query.domain names.
     */
    public String getURL() {
      return "https://" + ZCLProperties.getString("log.query.domain") + endpoint;
    }
  }

  public enum QueryType {
    /**
     * Each query type carries the endpoint its search is sent to; LOGS uses SEARCH.
     */
    LOGS(Endpoint.SEARCH);
    private final Endpoint endpoint;

    QueryType(Endpoint endpoint) {
      this.endpoint = endpoint;
    }

    public String getSearchUrl() {
      return endpoint.getURL();
    }
  }

  public enum QuerySortOrder {
    ASC("asc"),
    DESC("desc");
    private final String value;

    QuerySortOrder(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * The keys used in request parameter maps. For example, APP_ID goes out as appid in project and
   * association requests.
   */
  public enum LQApiParamKey {
    APP_ID("appid"),
    QUERY("query"),
    FROM_DATE_TIME("fromDateTime"),
    TO_DATE_TIME("toDateTime"),
    RANGE("range"),
    ORDER("order");
    private final String key;

    LQApiParamKey(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }

  /**
   * The names are the service's readable log type names.
   */
  public enum LogTypeCategory {
    APPLICATION,
    ACCESS,
    AUDIT
  }

  public enum LogTypeStatus {
    ACTIVE,
    INACTIVE;

    /**
     * Maps an active flag to a status: true gives ACTIVE, and false gives INACTIVE.
     */
    public static LogTypeStatus fromBooleanValue(boolean isActive) {
      return isActive ? ACTIVE : INACTIVE;
    }
  }

  public enum FieldDataType {
    STRING("string"),
    INT("int"),
    LONG("long"),
    DOUBLE("double"),
    BOOLEAN("boolean");
    private final String value;

    FieldDataType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Null when no data type has this value.
     */
    public static FieldDataType fromStringValue(String value) {
      // The comparison uses equals on the constant's value, so matching is case-sensitive:
      // "string" gives STRING, but "String" gives null. A null argument also gives null.
      for (FieldDataType dataType : values()) {
        if (dataType.value.equals(value)) {
          return dataType;
        }
      }
      return null;
    }
  }

  /**
   * NONE is the only format, and FieldImpl reports it for every field.
   */
  public enum FieldFormat {
    NONE(0);
    private final int fieldFormatID;

    FieldFormat(int fieldFormatID) {
      this.fieldFormatID = fieldFormatID;
    }

    public int getFieldFormatID() {
      return fieldFormatID;
    }
  }

  /**
   * The ErrorCode of the service's answer when the action succeeded.
   */
  public enum SuccessCode {
    /**
     * Each action has its own code, and a reply is checked only against the code of its action.
     * For example, QueryBuilderImpl.search accepts only an ErrorCode equal to 6001.
     */
    PROJECT_CREATION(2001),
    PROJECT_DELETION(2002),
    LOGTYPE_ADD_OR_UPDATE(3001),
    LOGTYPE_DELETION(3002),
    ASSOCIATION(4001),
    UPLOAD(5001),
    SEARCH(6001);
    private final int value;

    SuccessCode(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }
}
