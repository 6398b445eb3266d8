package com.lorvelio.server;

/**
 * The same paged list of entries as GetRecentlyViewedDirectoryEntry, under its own request id.
 */
public class GetInterestReceived extends GetRecentlyViewedDirectoryEntry
{
	public GetInterestReceived()
	{
		this.id = idGetInterestReceived;
	}
}
