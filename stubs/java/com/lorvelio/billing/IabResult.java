// Stands in for the store's in-app billing service on this host: the outcome of a billing call.
package com.lorvelio.billing;

public class IabResult {

	static final int OK = 0;
	static final int USER_CANCELLED = 1;
	static final int ITEM_NOT_OWNED = 8;

	private int response;
	private String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
