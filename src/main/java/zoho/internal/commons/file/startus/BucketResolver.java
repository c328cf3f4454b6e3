/*
 * Lazily created singleton, built on the first getInstance, that hands bucket name mapping to the
 * storage utility and adds no logic of its own.
 */
package zoho.internal.commons.file.startus;

import com.zoho.commons.Singleton;
import com.zoho.commons.SingletonEncapsulate;
import com.zoho.commons.file.stratus.StratusUtil;

/**
 * Gives the name a bucket has in the storage: the service's prefix before the name it is known by.
 */
public class BucketResolver implements Singleton
{
	private static final SingletonEncapsulate<BucketResolver> BUCKET_RESOLVER_SINGLETON_ENCAPSULATE = SingletonEncapsulate.newInstance();

	private BucketResolver()
	{
	}

	public static BucketResolver getInstance()
	{
		// The private constructor is passed in, so this is the only path that creates an instance.
		return BUCKET_RESOLVER_SINGLETON_ENCAPSULATE.initializeIfNotAndGet( BucketResolver::new );
	}

	public String getModifiedBucketName( String bucketName )
	{
		return StratusUtil.getModifiedBucketName( bucketName );
	}
}
