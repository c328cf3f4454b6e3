/* Stand-in for the relational framework's meta data error (outside code, not served by any registry). */
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception
{
	public MetaDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
