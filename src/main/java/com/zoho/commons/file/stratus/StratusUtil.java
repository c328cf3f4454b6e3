/*
 * Converts bucket names to and from a service-scoped form by adding or stripping a prefix built
 * from the service name and an id from ServiceInfoHolder. The service name is resolved once, in
 * the static initializer. A blank name leaves SERVICE_NAME null, so class loading still succeeds
 * and every later prefix call throws ZCLException.
 */
package com.zoho.commons.file.stratus;

import com.google.common.base.Preconditions;
import com.zoho.commons.exception.ZCLException;
import com.zoho.commons.util.ServiceInfoHolder;
import com.zoho.zos.commons.service.ConfigurationService;
import com.zoho.zos.sdk.application.ComponentRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StratusUtil
{
	private static final Logger LOGGER = Logger.getLogger(StratusUtil.class.getName());
	
	private static final String SERVICE_NAME;
	
	static
	{
		String stratusServiceName;
		
		ConfigurationService configurationService = ComponentRegistry.resolve(ConfigurationService.class);
		// The service name is lowercased before use, so the prefix is always lowercase.
		stratusServiceName = configurationService.getServiceName().toLowerCase();
		
		if(stratusServiceName.isBlank())
		{
			LOGGER.log(Level.SEVERE, "[ZCL-Stratus] invalid stratus service name in stratus.properties. StratusAccessApi cannot be used :: stratusServiceName : {0}", stratusServiceName);
			
			stratusServiceName = null;
		}
		
		SERVICE_NAME = stratusServiceName;
	}
	
	private StratusUtil()
	{
		// Throws on construction because the class offers only static methods.
		throw new IllegalStateException("Not to be initialized");
	}
	
	public static String getModifiedBucketName(String bucketName)
	{
		Preconditions.checkArgument((bucketName != null) && !bucketName.isBlank(), "Invalid bucket name : %s", bucketName);
		
		// With service "svc", id "7" and bucket "files", this returns "svc-7-files".
		return getBucketNamePrefix() + "-" + bucketName;
	}
	
	public static String getOriginalBucketName(String bucketName)
	{
		Preconditions.checkArgument((bucketName != null) && !bucketName.isBlank(), "Invalid bucket name : %s", bucketName);
		
		// Removes the first match of the prefix, so "svc-7-files" becomes "files". A name without
		// the prefix is returned unchanged. The prefix is used as a regular expression pattern.
		return bucketName.replaceFirst(getBucketNamePrefix() + "-", "");
	}
	
	static String getBucketNamePrefix()
	{
		if(SERVICE_NAME == null)
		{
			throw new ZCLException("Service name not configured in Stratus.properties. Cannot Use StratusAccessApi without configuring service");
		}
		
		return SERVICE_NAME + "-" + ServiceInfoHolder.getIdForStratusBucketName();
	}
}
