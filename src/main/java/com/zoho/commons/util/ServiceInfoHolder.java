/*
 * Holds one process-wide ServiceInfoSupplier and exposes checked views of its values.
 * registerSupplier must run once before any getter. Each getter asks the supplier again on every
 * call, rejects missing values with ZCLException, wraps queue properties in ZQProperties and
 * defaults the DFS client type.
 */
package com.zoho.commons.util;

import com.adventnet.dfs.ClientType;
import com.zoho.commons.ServiceInfoSupplier;
import com.zoho.commons.exception.ZCLException;
import com.zoho.queue.agent.ZQProperties;

import java.util.Objects;
import java.util.Properties;

public class ServiceInfoHolder {

  /**
   * Set once by registerSupplier and never cleared.
   */
  private static ServiceInfoSupplier _serviceInfoSupplierInstance;

  public static void registerSupplier(ServiceInfoSupplier serviceInfoSupplier){

    // A second registration throws even when the same instance is passed. A null argument is
    // rejected only after this check passes.
    if (_serviceInfoSupplierInstance != null) {
      throw new ZCLException("[ZCL] Service Info supplier already registered :: " + _serviceInfoSupplierInstance.getClass().getName());
    }
    _serviceInfoSupplierInstance = Objects.requireNonNull(serviceInfoSupplier);
  }

  public static ServiceInfoSupplier getSupplierInstance(){
    // Every getter fails here until a supplier is registered.
    if(_serviceInfoSupplierInstance == null) {
      throw new ZCLException("[ZCL] Service info supplier not registered");
    }
    return _serviceInfoSupplierInstance;
  }

  public static String getDataspaceName() {
    String dataspaceName = getSupplierInstance().getDataspaceName();
    // A blank value such as "  " is rejected the same way as null.
    if (dataspaceName == null || dataspaceName.isBlank()) {
      throw new ZCLException("Invalid dataspace Name returned :: " + dataspaceName);
    }
    return dataspaceName;
  }

  public static String getIdForStratusBucketName() {
    String bucketNameId = getSupplierInstance().getIdForStratusBucketName();
    if (bucketNameId == null || bucketNameId.isBlank()) {
      throw new ZCLException("Invalid stratus bucket name Id returned :: " + bucketNameId);
    }
    return bucketNameId;
  }

  public static ZQProperties getZQProperties() {
    Properties properties = getSupplierInstance().getQueueProperties();
    if (properties == null) {
      throw new ZCLException("Invalid queue properties returned :: " + properties);
    }
    // A new ZQProperties is built on each call.
    return new ZQProperties(properties);
  }

  public static ClientType getDFSClientType() {
    ClientType clientType = getSupplierInstance().getDFSClientType();
    // A missing client type falls back to ClientType.DEFAULT instead of failing.
    return clientType != null ? clientType : ClientType.DEFAULT;
  }

}
