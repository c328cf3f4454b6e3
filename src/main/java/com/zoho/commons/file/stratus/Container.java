package com.zoho.commons.file.stratus;

import com.zoho.zos.sdk.application.exception.ZOSException;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * A named, versioned group of elements, created and deleted through Bucket.
 */
@SuppressWarnings("all")
public interface Container
{	
	public String getContainerName();
	
	public String getVersion();
	
	public JSONObject getMetaData();
	
	/**
	 * Returns all the elements in the container.
	 */
	public List<ElementInfo> getElements() throws ZOSException;
	
	/**
	 * Returns entire element data
	 */
	public ElementInfoWithContent getElement(String elementName) throws ZOSException;
	
	/**
	 * Element must be written using the returned stream and the returned stream should be closed.
	 */
	public OutputStream putElement(String elementName) throws ZOSException;
	
	
	/**
	 * Element must be either modified or added using the returned stream and the returned stream should be closed.
	 */
	public OutputStream replaceElement(String elementName) throws ZOSException;
	
	/**
	 * Deletes the specified element
	 * @param elementName - element to be deleted
	 * @throws ZOSException
	 */
	public void deleteElement(String elementName) throws ZOSException;
	
	/**
	 * Returns the merged content of all the elements as part of the object info.
	 * Condition: If a single element is missing the whole merge operation will fail
	 */
	public ObjectInfoWithContent mergeElements(String elementName) throws ZOSException;
	
	/**
	 * Returns the merged content of all the elements as part of the object info.
	 * Condition: If a single element is missing the whole merge operation will fail if not ignoreMissing else missing elements are ignored
	 * @param ignoreMissing, whether to ignore the missing elements or not
	 */
	public ObjectInfoWithContent mergeElements(String elementName, boolean ignoreMissing) throws ZOSException;
	
	/**
	 * Returns the merged content of all the elements as part of the object info
	 * Condition: If a single element is missing the whole merge operation will fail if not ignoreMissing else missing elements are ignored
	 * @param ignoreMissing, whether to ignore the missing elements or not
	 * @param timeoutInMilliSeconds - time timeout configuration for merging the elements
	 */
	public ObjectInfoWithContent mergeElements(String elementName, boolean ignoreMissing, long timeoutInMilliSeconds) throws ZOSException;
}
