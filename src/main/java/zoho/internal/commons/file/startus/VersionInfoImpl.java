/*
 * Read-only view of one object version summary, exposing its id and content length; a null summary
 * is rejected, and only package code can create one.
 */
package zoho.internal.commons.file.startus;

import com.zoho.commons.file.stratus.VersionInfo;
import com.zoho.zos.commons.entity.object.VersionSummary;

import java.util.Objects;

public class VersionInfoImpl implements VersionInfo
{
	private final VersionSummary encapsulatingVersionSummary;

	VersionInfoImpl( VersionSummary versionSummary )
	{
		this.encapsulatingVersionSummary = Objects.requireNonNull( versionSummary );
	}

	@Override
	public String getVersionId()
	{
		return encapsulatingVersionSummary.versionId();
	}

	@Override
	public long getContentLength()
	{
		return encapsulatingVersionSummary.contentLength();
	}
}
