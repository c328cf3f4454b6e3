/*
 * Publishes a ZQueue resource's records as separate messages through one shared producer. That
 * producer is created lazily on the first getInstance call, using the configured topic.
 */
package com.zoho.commons.logquery.internal.sender;

import com.zoho.commons.logquery.exception.LQException;
import com.zoho.commons.logquery.exception.LQUploadException;
import com.zoho.commons.queue.producer.Producer;
import com.zoho.commons.util.ServiceInfoHolder;

public class ZQueueSender implements LogSender {

	private final Producer<String, String> producerInstance;
	
	private static ZQueueSender senderInstance = null;
	
	/**
	 * Synchronized so that only one sender is built. If no topic is configured, the exception
	 * leaves senderInstance null, so a later call tries again.
	 */
	public static synchronized ZQueueSender getInstance() throws LQException {
	
		if ( senderInstance == null ) {
			
			String topicName = ServiceInfoHolder.getSupplierInstance().getZQTopicForProducingZLQueryLog();
			
			if ( topicName == null || topicName.isBlank() ) {
				throw new LQUploadException("There is no topic configured for producing ZLogsQuery Logs");
			}
		
			senderInstance = new ZQueueSender(Producer.getInstance(topicName));
		}
		
		return senderInstance;
	}
	
	private ZQueueSender(Producer<String, String> producerInstance)
	{
		this.producerInstance = producerInstance;
	}
	
	@Override
	public void send(LogSenderResource resource) throws LQException {
		
		try {
				
		// Any resource that is not a ZQueueLogSenderResource fails this cast, and the catch below
		// wraps the error.
		String keyAsJson = ((ZQueueLogSenderResource) resource).getKeyAsJson().toString();
		
		// Every record is sent with the same key, so three records mean three sends.
		for ( Object record : ((ZQueueLogSenderResource) resource).getRecordAsJsonArray() ) {
			producerInstance.send(keyAsJson, record.toString() );
		}
		
		}
		catch (Exception e) {
			// A failure partway through the loop leaves the records sent before it already
			// published.
			throw new LQUploadException("Exception while getting Producer in ZQueue",e);
		}
		
	}
	
	

}
