package com.lorvelio.business;

/**
 * Paging for the connection list: skip is the number of rows already shown, 0 for the first page.
 */
public class ConnectionFilter {
	
	public int skip;
	
	public ConnectionFilter() {
	}
	
}
