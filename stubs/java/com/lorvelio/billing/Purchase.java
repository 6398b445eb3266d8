// Stands in for the store's in-app billing service on this host: one purchase as the store reports it.
package com.lorvelio.billing;

public class Purchase {

	private String originalJson;
	private String signature;

	/**
	 * originalJson is the purchase data the store signed; signature is the store's signature of it.
	 */
	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
