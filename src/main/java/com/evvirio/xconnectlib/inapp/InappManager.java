/*
 * Wraps the Google Play Billing client for a single one-time product that unlocks the full
 * version. initialize creates the client with this object as the purchase listener and connects.
 * Once setup succeeds, owned purchases are queried and passed through handlePurchase, which calls
 * onFullVersionUnlocked for the product and acknowledges it. startPurchase launches the store
 * flow, and its outcome arrives later in onPurchasesUpdated, which reports to the callback that
 * startPurchase stored. A lost connection is retried after ten seconds through a Handler.
 */
package com.evvirio.xconnectlib.inapp;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evvirio.xconnectlib.model.EvviRioClient;

import java.util.List;

public abstract class InappManager implements PurchasesUpdatedListener, PurchaseHistoryResponseListener, PurchasesResponseListener {

	private Activity activity;
	private BillingClient billingClient;
	private String productId;
	private boolean connected;
	/**
	 * Set by startPurchase and used by onPurchasesUpdated to report the outcome; a later
	 * startPurchase replaces it.
	 */
	private EvviRioClient.Callback<PurchaseResponse> responseCallback;

	private Handler uiHandler;

	private Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			startConnection();
		}
	};

	public InappManager(String productId) {
		this.productId = productId;
		// The no-argument Handler binds to the looper of the constructing thread and throws on a
		// thread without one, so the manager must be built on a looper thread such as the main
		// thread; reconnects then run there.
		uiHandler = new Handler();
	}

	public void initialize(Activity activity) {
		this.activity = activity;

		billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
				.setListener(this).build();

		startConnection();
	}

	public void startPurchase(EvviRioClient.Callback<PurchaseResponse> responseCallback) {
		this.responseCallback = responseCallback;

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(
								List.of(
										QueryProductDetailsParams.Product.newBuilder()
												.setProductId(productId)
												.setProductType(BillingClient.ProductType.INAPP)
												.build()))
						.build();

		// Product details are fetched first because launching the flow needs a ProductDetails
		// object; only the first entry of the returned list is used, since a single product was
		// requested.
		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				(billingResult, productDetailsList) -> {
					Log.e("Inapp", "Details res: " + billingResult);
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

						List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
								List.of(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(productDetailsList.get(0))
												.build());

						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
								.setProductDetailsParamsList(productDetailsParamsList)
								.build();

						BillingResult launchResult = billingClient.launchBillingFlow(activity, billingFlowParams);
						// A launch that succeeds reports nothing here; the purchase result comes
						// through onPurchasesUpdated.
						if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							responseCallback.callback(PurchaseResponse.ERROR);
						}
					} else {
						responseCallback.callback(PurchaseResponse.ERROR);
					}
				}
		);
	}

	private void startConnection() {
		Log.d("XConnected Billing", "Initing billing");
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d("XConnected Billing", "Billing init done. Restoring purchases");
					connected = true;

					// Every successful setup, including reconnects, re-queries owned in-app
					// purchases; the results arrive in onQueryPurchasesResponse.
					billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP).build(),
							InappManager.this
					);


				} else {
					Log.d("XConnected Billing", "Billing setup failed: " + billingResult.getDebugMessage());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				connected = false;
				// Removing any pending retry first keeps repeated disconnects from queuing more
				// than one reconnect.
				uiHandler.removeCallbacks(reconnect);
				uiHandler.postDelayed(reconnect, 10000L);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Log.d("XConnected Billing", "Purchases updated");
		int responseCode = billingResult.getResponseCode();

		// SUCCESS is reported before the purchases are processed and acknowledged, so the callback
		// runs before onFullVersionUnlocked.
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			responseCallback.callback(PurchaseResponse.SUCCESS);

			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		} else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user cancelling the purchase flow.
			responseCallback.callback(PurchaseResponse.CANCELLED);
		} else {
			// Handle any other error codes.
			responseCallback.callback(PurchaseResponse.ERROR);
		}
	}

	private void handlePurchase(Purchase purchase) {
		Log.d("XConnected Billing", "Purchase: " + purchase.getOriginalJson());

		// Pending purchases return here without unlocking or acknowledgement; they are handled
		// only if a later update or restore query reports them as PURCHASED.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			return;
		}

		// Only the first product id in the purchase is compared.
		if (productId.equals(purchase.getProducts().get(0))) {
			onFullVersionUnlocked();
		}

		// Acknowledgement runs for any purchased item, whether it matches productId or not, and
		// the result passed to the acknowledge listener is ignored.
		if (!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
			});
		}
	}

	private void handlePurchaseHistory(PurchaseHistoryRecord purchase) {
		Log.d("XConnected Billing", "Purchase history: " + purchase.getOriginalJson());

		// History records carry no purchase state, so any record for the product unlocks the full
		// version, and nothing is acknowledged.
		if (productId.equals(purchase.getProducts().get(0))) {
			onFullVersionUnlocked();
		}
	}

	@Override
	public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
		Log.d("XConnected Billing", "Purchases history");

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
			Log.d("XConnected Billing", "Succesful purchases: " + purchasesList.size());
			for (PurchaseHistoryRecord purchase : purchasesList) {
				handlePurchaseHistory(purchase);
			}
		} else {
			Log.d("XConnected Billing", "Response is not ok");
		}
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult,
			List<Purchase> list) {
		Log.d("XConnected Billing", "Query purchase response: " + billingResult.getDebugMessage());
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Purchase purchase : list) {
				Log.d("XConnected Billing", "Restoring purchase: " + purchase);
				handlePurchase(purchase);
			}
		}
	}

	/**
	 * False until the first setup succeeds, after a failed setup, and after a disconnect until a
	 * reconnect succeeds.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Can be called more than once, for example from the restore query and again from a purchase
	 * update or each matching history record, so implementations should tolerate repeated calls.
	 */
	public abstract void onFullVersionUnlocked();

	public enum PurchaseResponse {
		SUCCESS, CANCELLED, ERROR
	}
}
