/*
 * Holds a field's settings in mutable fields: the builder methods set them, and the Field getters
 * read them back. instance() returns this same object, so a field obtained from it still changes
 * if its builder methods are called later. The four option flags start false, and nothing here
 * turns them back off once set.
 */
package com.zoho.commons.logquery.internal.logtype;

import com.zoho.commons.logquery.Field;
import com.zoho.commons.logquery.FieldInstantiator;
import com.zoho.commons.logquery.exception.LQFieldException;
import com.zoho.commons.logquery.internal.LQConstants;

/**
 * A field of a log type, and its own instantiator: instance() gives this object once it has a name
 * and a data type. Every field is stored, in no particular format.
 */
public class FieldImpl implements Field, FieldInstantiator {

  private String fieldName;
  private LQConstants.FieldDataType dataType;
  private boolean searchable;
  private boolean analysed;
  private boolean groupBy;
  private boolean stat;

  @Override
  public FieldInstantiator withName(String fieldName) {
    this.fieldName = fieldName;
    return this;
  }

  @Override
  public FieldInstantiator withDataType(LQConstants.FieldDataType dataType) {
    this.dataType = dataType;
    return this;
  }

  @Override
  public FieldInstantiator searchableThroughQuery() {
    this.searchable = true;
    return this;
  }

  @Override
  public FieldInstantiator withFieldValueBrokenIntoTokensForSearching() {
    this.analysed = true;
    return this;
  }

  @Override
  public FieldInstantiator groupByEnabled() {
    this.groupBy = true;
    return this;
  }

  @Override
  public FieldInstantiator aggregationEnabled() {
    this.stat = true;
    return this;
  }

  @Override
  public Field instance() throws LQFieldException {
    // The only check on a field happens here. For example, withName(" ") passes the setter but
    // fails this check, and a null name appears in the message as null.
    if (fieldName == null || fieldName.isBlank() || dataType == null) {
      throw new LQFieldException("A field needs a name and a data type : " + fieldName);
    }
    return this;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public LQConstants.FieldDataType getDataType() {
    return dataType;
  }

  @Override
  public boolean isSearchable() {
    return searchable;
  }

  @Override
  public boolean isAnalysed() {
    return analysed;
  }

  @Override
  public boolean isGroupBy() {
    return groupBy;
  }

  @Override
  public boolean isStat() {
    return stat;
  }

  public boolean isStorable() {
    return true;
  }

  public LQConstants.FieldFormat getFieldFormat() {
    return LQConstants.FieldFormat.NONE;
  }
}
