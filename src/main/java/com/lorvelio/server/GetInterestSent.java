package com.lorvelio.server;

/**
 * The same paged list of entries as GetRecentlyViewedDirectoryEntry, under its own request id.
 */
public class GetInterestSent extends GetRecentlyViewedDirectoryEntry
{
	public GetInterestSent()
	{
		this.id = idGetInterestSent;
	}
}
