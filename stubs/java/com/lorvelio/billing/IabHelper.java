// Stands in for the store's in-app billing service on this host. No store runs here, so it answers
// unpaid: setup succeeds, the inventory holds no purchase and every purchase flow fails.
package com.lorvelio.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	/**
	 * Test seam, never filled by the app or this stand-in: purchases the store still holds
	 * unconsumed. queryInventoryAsync reports them and consumeAsync takes them out.
	 */
	public static final List<Purchase> pendingPurchases = new ArrayList<Purchase>();

	/**
	 * Test seam, never set by the app or this stand-in: answers purchase flows. Null means nobody can
	 * pay, so every flow fails.
	 */
	public static PurchaseHandler purchaseHandler;

	public interface PurchaseHandler {
		/** The purchase the store made for sku, or null when it was not paid. */
		Purchase purchase(String sku, String developerPayload);
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private Handler handler;
	private boolean debugLogging;

	/**
	 * base64PublicKey would check purchase signatures here; the app passes null and leaves the check
	 * to its server.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		handler = new Handler(context.getMainLooper());
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = new IabResult(IabResult.OK, "Setup successful.");
		answer(result, new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final IabResult result = new IabResult(IabResult.OK, "Inventory refresh successful.");
		final Inventory inventory = new Inventory(pendingPurchases);
		answer(result, new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = pendingPurchases.remove(purchase)
			? new IabResult(IabResult.OK, "Successful consume.")
			: new IabResult(IabResult.ITEM_NOT_OWNED, "Item not owned.");
		answer(result, new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * A paid purchase stays with the store, as pending, until it is consumed.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String developerPayload) {
		final Purchase purchase = purchaseHandler == null ? null : purchaseHandler.purchase(sku, developerPayload);
		final IabResult result;
		if (purchase == null) {
			result = new IabResult(IabResult.USER_CANCELLED, "Purchase not completed: User cancelled.");
		} else {
			pendingPurchases.add(purchase);
			result = new IabResult(IabResult.OK, "Success.");
		}
		answer(result, new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * No store screen is ever started here, so no activity result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Answers not yet given are dropped.
	 */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	// Like the store's service, answers come later on the main thread.
	private void answer(final IabResult result, final Runnable call) {
		handler.post(new Runnable() {
			public void run() {
				if (debugLogging) {
					Log.d("IabHelper", result.toString());
				}
				call.run();
			}
		});
	}
}
