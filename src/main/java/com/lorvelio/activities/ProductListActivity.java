/*
 * Reports any pending in-app purchases to the server and consumes them, then loads the product
 * list. `onCreate` starts the billing helper setup. The setup and inventory callbacks fill
 * `purchases`, and each purchase goes through the `InformProductPurchased` request and then
 * `consumeAsync`, whose completion handles the next purchase. The helper is disposed before
 * `DoSearch` fetches products into the adapter. A billing or server failure shows a toast or
 * finishes the activity, and tapping a product opens `ProductInfoActivity` with its fields.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.adapters.ProductListAdapter;
import com.lorvelio.billing.IabHelper;
import com.lorvelio.billing.IabResult;
import com.lorvelio.billing.Inventory;
import com.lorvelio.billing.Purchase;
import com.lorvelio.business.Product;
import com.lorvelio.server.GetProductList;
import com.lorvelio.server.InformProductPurchased;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

import java.util.List;

public class ProductListActivity extends Activity implements RequestCallback, AdapterView.OnItemClickListener, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {

	/**
	 * The activity itself, used as the context for the adapter, intents, toasts and requests.
	 */
	private Context context = this;
	private ListView listView;
	private ProductListAdapter listAdapter;
	private IabHelper iabHelper;
	/**
	 * Queue of purchases still to report and consume; it is filled by the inventory query and
	 * emptied from index 0.
	 */
	private List<Purchase> purchases;
	/**
	 * These two fields are copied from the last successful product-list response before its items
	 * are added, so every clickable product already has them.
	 */
	private String phonenumber;
	private String TextPurchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		listView = (ListView)findViewById(R.id.listViewProductList);
		listAdapter = new ProductListAdapter(context);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		
		// consume pending purchases, then get products
		ConsumeProducts();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
		// The adapter supplies `Product` objects, so the row item is cast directly.
		Product product = (Product) listView.getItemAtPosition(index);
		Intent intent = new Intent(context, ProductInfoActivity.class);
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("sku", product.sku);
		intent.putExtra("line1", product.line1);
		intent.putExtra("line2", product.line2);
		intent.putExtra("description", product.description);
		intent.putExtra("TextPurchase", TextPurchase);
		intent.putExtra("isAvailableForPurchase", product.isAvailableForPurchase);
		startActivity(intent);
	}

	private void exit() {
		finish();
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void DoSearch() {
		// The product request takes no parameter, hence `null`.
		new GetProductList().DoRequestAsync(context, null, "Fetching...", this, true);
	}

	@Override
	public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
		// A failed fetch closes the screen only when nothing has been listed yet; already loaded
		// products stay visible.
		if (response != null) {
			GetProductList getProductList = (GetProductList) request;
			phonenumber = getProductList.phonenumber;
			TextPurchase = getProductList.TextPurchase;
			listAdapter.addItems((Product[]) response);
		} else if (listView.getCount() == 0) {
			exit();
		}
	}

	private void ConsumeProducts() {
		iabHelper = new IabHelper(context, null);
		iabHelper.enableDebugLogging(false);
		iabHelper.startSetup(this);
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		// A setup failure finishes the activity, so no products are fetched.
		if (!result.isSuccess()) {
			Toast.makeText(context, "Problem with Google Play API: " + result, Toast.LENGTH_LONG).show();
			exit();
		} else if (iabHelper != null)
			iabHelper.queryInventoryAsync(this);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (!result.isSuccess()) {
			Toast.makeText(context, "Problem with Google Play API: " + result, Toast.LENGTH_LONG).show();
			exit();
		} else if (iabHelper != null) {
			purchases = inventory.getAllPurchases();
			consumeNextPurchase();
		}
	}
	
	private void consumeNextPurchase() {
		// Products are fetched only after every pending purchase is handled. The helper is
		// disposed first because billing is no longer needed.
		if (purchases == null || purchases.size() == 0) {
			if (iabHelper != null) {
				iabHelper.dispose();
				iabHelper = null;
			}
			DoSearch();
		} else {
			// process next purchase.
			final Purchase purchase = purchases.get(0);
			purchases.remove(0);
			new InformProductPurchased().DoRequestAsync(context, purchase, "Processing purchase...", new RequestCallback() {
				@Override
				public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
					if (iabHelper != null) {
						// The purchase is consumed only after the server has acknowledged it
						// without error; otherwise the activity finishes and the remaining
						// purchases stay in the billing inventory.
						if (request.isServerResponded && error == null)
							iabHelper.consumeAsync(purchase, ProductListActivity.this);
						else
							exit();
					}
				}
			}, true);
		}
	}
	
	/**
	 * The consume result is not checked; the chain moves on either way.
	 */
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		// process next purchase.
		consumeNextPurchase();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field makes pending billing and request callbacks skip their work.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

}
