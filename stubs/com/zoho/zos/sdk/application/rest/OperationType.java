/* Stand-in for the object storage host's REST operations (outside code, not served by any registry). */
package com.zoho.zos.sdk.application.rest;

public enum OperationType
{
	HEAD_OBJECT, GET_OBJECT, PUT_OBJECT, HEAD_BUCKET, ADD_ELEMENT, GET_ELEMENT, GET_CONTAINER, ZIP_OBJECTS
}
