// Stands in for the store's in-app billing service on this host: what the store holds for the user.
package com.lorvelio.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	/**
	 * This inventory's own list; the caller may change it.
	 */
	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
