/*
 * Every call ignores packageName, which the Play Store ties to the calling app. Every call but
 * isBillingSupported also ignores apiVersion.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service (the store behind IInAppBillingService,
 * bound with "com.android.vending.billing.InAppBillingService.BIND") and its purchase screen.
 * Unpaid unless a run's own call says otherwise: nothing is owned and the purchase screen ends
 * cancelled until setPurchase(signature) lets the next purchase through. Item details come from
 * the catalogue the run fills with addItem; setAnswer makes the store answer with an error code.
 */
public class BillingService extends Service {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, JSONObject> sCatalogue = new LinkedHashMap<String, JSONObject>();
    // purchase token -> {productId, purchase data, signature}
    private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
    private static String sNextSignature = null;
    private static int sAnswer = RESULT_OK;
    private static int sOrders = 0;

    /** Empties the catalogue, owns nothing, answers OK and leaves the next purchase unpaid. */
    public static synchronized void reset() {
        sCatalogue.clear();
        sOwned.clear();
        sNextSignature = null;
        sAnswer = RESULT_OK;
    }

    public static synchronized void addItem(String productId, long priceMicros, String currencyCode) {
        try {
            // Entries hold only the id, the type and the price in micros and currency. The Play
            // Store's details also carry fields such as price, title and description.
            sCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next purchase screen ends paid, its data signed with the given text. */
    public static synchronized void setPurchase(String signature) {
        sNextSignature = signature;
    }

    /** The code every call answers with (e.g. RESULT_BILLING_UNAVAILABLE); RESULT_OK serves. */
    public static synchronized void setAnswer(int code) {
        sAnswer = code;
    }

    private static Bundle answer(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            synchronized (BillingService.class) {
                // Only "inapp" is supported. The Play Store also accepts "subs" where
                // subscriptions are available, but here that type always gives
                // RESULT_BILLING_UNAVAILABLE.
                return apiVersion >= 3 && "inapp".equals(type) ? sAnswer : RESULT_BILLING_UNAVAILABLE;
            }
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            synchronized (BillingService.class) {
                ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
                if (sAnswer != RESULT_OK || ids == null) {
                    return answer(ids == null ? RESULT_DEVELOPER_ERROR : sAnswer);
                }
                ArrayList<String> details = new ArrayList<String>();
                for (String id : ids) {
                    if (sCatalogue.containsKey(id)) {
                        details.add(sCatalogue.get(id).toString());
                    }
                }
                Bundle bundle = answer(RESULT_OK);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (BillingService.class) {
                if (sAnswer != RESULT_OK) {
                    return answer(sAnswer);
                }
                if (!sCatalogue.containsKey(sku)) {
                    return answer(RESULT_ITEM_UNAVAILABLE);
                }
                for (String[] owned : sOwned.values()) {
                    if (owned[0].equals(sku)) {
                        return answer(RESULT_ITEM_ALREADY_OWNED);
                    }
                }
                Intent screen = new Intent(BillingService.this, PurchaseScreen.class)
                        .putExtra("packageName", packageName).putExtra("productId", sku)
                        .putExtra("developerPayload", developerPayload);
                Bundle bundle = answer(RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (BillingService.class) {
                if (sAnswer != RESULT_OK) {
                    return answer(sAnswer);
                }
                ArrayList<String> items = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                // type and continuationToken are ignored, and every owned item comes back in one
                // answer with no INAPP_CONTINUATION_TOKEN, whereas the Play Store can split its
                // answer into pages.
                for (String[] owned : sOwned.values()) {
                    items.add(owned[0]);
                    data.add(owned[1]);
                    signatures.add(owned[2]);
                }
                Bundle bundle = answer(RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.class) {
                if (sAnswer != RESULT_OK) {
                    return sAnswer;
                }
                return sOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The store's purchase screen: pays with the purchase a run set, else the user cancels. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            synchronized (BillingService.class) {
                if (sNextSignature == null) {
                    setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
                } else {
                    String productId = getIntent().getStringExtra("productId");
                    String token = "token." + productId + "." + (++sOrders);
                    String data;
                    try {
                        data = new JSONObject().put("orderId", "GPA.order." + sOrders)
                                .put("packageName", getIntent().getStringExtra("packageName"))
                                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                                .put("purchaseState", 0)
                                .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                                .put("purchaseToken", token).toString();
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    sOwned.put(token, new String[] {productId, data, sNextSignature});
                    // Activity.RESULT_OK here; the extra carries the store's own OK code
                    setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", BillingService.RESULT_OK)
                            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sNextSignature));
                    sNextSignature = null;
                }
            }
            finish();
        }
    }
}
