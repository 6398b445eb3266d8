package com.lorvelio.business;

/**
 * One spinner choice: id is what gets stored and sent, value is what the user sees.
 */
public class IdValue {
	
	public int id;
	public String value;
	
	public IdValue(int id, String value) {
		this.id = id;
		this.value = value;
	}
	
}
