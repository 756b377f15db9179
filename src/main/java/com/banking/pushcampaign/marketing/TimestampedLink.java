package com.banking.pushcampaign.marketing;

/**
 * Storage container for preferences for a link timestamped at storage time.
 * 
 * Stored as JSON with Gson.
 */
public class TimestampedLink
{
	/**
	 * The link we are timestamping. Can be used for anything representable as a String.
	 */
	public final String url;
	/**
	 * The time stored. Should be System.currentTimeMillis() or a comparable measurement of time,
	 * which itself just represents the time since January 1, 1970 00:00:00 UTC in milliseconds.
	 */
	public final long timestamp;
	
	/**
	 * Both fields are final and public, so Gson writes them as they are. The timestamp is whatever
	 * the caller passes.
	 */
	public TimestampedLink(String url, long timestamp)
	{
		this.url = url;
		this.timestamp = timestamp;
	}
}
