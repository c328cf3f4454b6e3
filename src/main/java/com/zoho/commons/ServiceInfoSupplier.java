/*
 * Supplies a service's dataspace name, bucket-name id and DFS client type; the query-log topic and
 * queue properties return null unless an implementer overrides them.
 */
package com.zoho.commons;

import com.adventnet.dfs.ClientType;
import com.zoho.commons.util.handler.Handles;

import java.util.Properties;

public interface ServiceInfoSupplier extends Handles {
    
	public String getDataspaceName();
    
    public String getIdForStratusBucketName();
    
    public ClientType getDFSClientType();
    
    public default String getZQTopicForProducingZLQueryLog() {
        return null;
    }
    
    public default Properties getQueueProperties() {
        return null;
    }
    
}
