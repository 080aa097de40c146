/*
 * Connects the app to the in-app billing service in the com.android.vending package and passes
 * billing events to native code. init binds the service, and each connect or disconnect goes
 * through chageBillingStatus, which checks billing support and reports a state code through
 * onInitComplete. Callers then use the static wrappers on the single INSTANCE:
 * requestBillingItemInfo sends a price back through setProductInfo, buyItem opens the purchase
 * screen, and onActivityResult or restorePurchases hand purchase data to onPurchaseCompleted,
 * after which onValidatePurchase consumes it. Every service call depends on init having bound the
 * service; until then the service reference is null, and the calls either log a caught
 * NullPointerException and give up or, in buyItem, return false.
 */
package com.elravo.dragoneternityandroid.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.android.vending.billing.IInAppBillingService;
import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoPlatforms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one shared instance whose fields hold the connection state, and the
 * static wrappers below let callers reach it without holding a reference.
 */
public enum CombineBillingHelper {
    INSTANCE;

    /**
     * Must run before any other wrapper, because all of them read the service reference that only
     * init's connection callback sets.
     */
    public static void initStoreStatic() {
        INSTANCE.init(DrakoActivity.getContext());
    }

    /**
     * True only means the purchase screen was launched; the purchase result arrives later through
     * onActivityResult, not through this return value.
     */
    public static boolean buyItemStatic(String itemName) {
        return INSTANCE.buyItem(DrakoActivity.getContext(), itemName);
    }


    // ###########################################################################################
    // ###################   BILLING    ##########################################################
    // ###########################################################################################
    public static final int ACTIVITY_REQUEST_CODE = 1985;
    public static final int BILLING_API_VERSION = 6;
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Every service reply is compared against this code, and any other value is treated as
     * failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    @Keep
    public static native void setProductInfo(String productId, String priceStr, String currencyCode, float price);

    /**
     * INIT_SUCCESS is set on connection and INIT_FAIL on disconnection, so the status can move
     * from success to fail later in the session.
     */
    public enum BillingStatus {
        NOT_INIT,
        INIT_SUCCESS,
        INIT_FAIL
    }

    private boolean isInitDone() {
        return (mBillingStatus != BillingStatus.NOT_INIT);
    }

    /**
     * Written only by chageBillingStatus; onDestroy reads it to decide whether to unbind.
     */
    BillingStatus mBillingStatus = BillingStatus.NOT_INIT;

    /**
     * Maps the new status to the code sent to onInitComplete: NOT_INIT gives 0, INIT_FAIL gives 2,
     * and INIT_SUCCESS asks the service whether billing is supported, giving 1 if so and 2 if not.
     * Because the connection callbacks call it, onInitComplete can fire more than once, for
     * example 1 on connect and then 2 after a disconnect.
     */
    public void chageBillingStatus(final BillingStatus val) {
        DLog.d("chageBillingStatus: was = " + mBillingStatus);
        mBillingStatus = val;
        // State reported to native side: 0 - not initialized, 1 - billing supported, 2 - failure
        int resp = 0;
        if (mBillingStatus == BillingStatus.INIT_FAIL)
            resp = 2;

        if (mBillingStatus == BillingStatus.INIT_SUCCESS) {
            // Runs right after onServiceConnected stores the service reference, so the check goes
            // to the freshly bound service; a RemoteException here also yields 2.
            boolean supported = isBillingSupported();
            if (supported)
                resp = 1;
            else
                resp = 2;
        }
        DLog.d("chageBillingStatus: call DrakoStore::onInitComplete with state " + resp);
        onInitComplete(resp);
        DLog.d("chageBillingStatus: now = " + mBillingStatus);
    }

    /**
     * Kept so onDestroy can unbind the same connection object that init bound.
     */
    ServiceConnection mGoogleBillingServiceConn = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    IInAppBillingService mGoogleBillingService = null;

    String mPackageName = null;

    public void init(Context context) {
        // Sent with every service request to identify the calling app.
        mPackageName = DrakoPlatforms.getPackageName();

        mGoogleBillingServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mGoogleBillingService = null;
                DLog.d("onServiceDisconnected: " + name.flattenToString());

                // The reference is cleared before the status change, so later calls hit the null
                // check or the caught NullPointerException, and native code is told 2.
                chageBillingStatus(BillingStatus.INIT_FAIL);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the raw binder in the AIDL proxy so that its methods become remote calls.
                mGoogleBillingService = IInAppBillingService.Stub.asInterface(service);
                DLog.d("onServiceConnected: " + name.flattenToString());

                chageBillingStatus(BillingStatus.INIT_SUCCESS);
            }
        };

        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        // The platform rejects binding with an implicit service intent, so the intent is resolved
        // to a concrete component first.
        Intent explicitServiceIntent = createExplicitFromImplicitIntent(context, billingIntent);

        // If resolution fails, nothing is bound, no connection callback runs, onInitComplete is
        // never called and the status stays NOT_INIT.
        if (explicitServiceIntent != null)
            context.bindService(explicitServiceIntent, mGoogleBillingServiceConn, Context.BIND_AUTO_CREATE);
        else
            DLog.d("Can't create explicitIntent for billing service");
    }

    public void onResume() {
    }

    /**
     * Returns true only when the service answers OK for the inapp type at API version 6; a remote
     * failure or an unbound service, which surfaces as a caught NullPointerException, gives false.
     */
    private boolean isBillingSupported() {
        boolean success = false;

        DLog.d("isBillingSupported: google branch, mGoogleBillingService = " + mGoogleBillingService);
        try {
            int res = mGoogleBillingService.isBillingSupported(BILLING_API_VERSION, mPackageName, ITEM_TYPE_INAPP);
            success = (res == BILLING_RESPONSE_RESULT_OK);
            DLog.d("isBillingSupported: " + success);
        } catch (RemoteException re) {
            success = false;
            DLog.e("isBillingSupported: RemoteException: " + re);
        } catch (NullPointerException e) {
            success = false;
            DLog.e("isBillingSupported: NullPointerException: " + e);
        }

        return success;
    }

    public static void restorePurchasesStatic() {
        INSTANCE.restorePurchases();
    }


    public static boolean isBillingSupportedStatic() {
        return INSTANCE.isBillingSupported();
    }

    /**
     * Asks for the owned inapp items with an empty continuation token and reads no token from the
     * reply. Each item goes to onPurchaseCompleted with result 0, the same as a fresh purchase, so
     * native code handles restored and new purchases alike.
     */
    private void restorePurchases() {
        DLog.d("restorePurchases: start");
        try {
            Bundle ownedItems = mGoogleBillingService.getPurchases(BILLING_API_VERSION, mPackageName, ITEM_TYPE_INAPP, "");
            int response = ownedItems.getInt("RESPONSE_CODE");
            DLog.d("restorePurchases: getPurchases resultCode = " + response);

            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                DLog.e("restorePurchases: restoring " + purchaseDataList.size() + " purchases");
                // The two lists are read in step, so the signature at index i belongs to the
                // purchase data at index i.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    DLog.e("restorePurchases: data: " + purchaseData);
                    DLog.e("restorePurchases: signature: " + signature);

                    onPurchaseCompleted(0, purchaseData, signature);
                }
            }
        } catch (RemoteException re) {
            DLog.e("Exception: " + re);
        } catch (NullPointerException npe) {
            DLog.e("Exception: " + npe);
        }
    }

    /**
     * Unbinds only while the status is INIT_SUCCESS; the call is wrapped because unbindService
     * throws for a connection that is not bound.
     */
    public void onDestroy(Context context) {
        if (mBillingStatus == BillingStatus.INIT_SUCCESS) {
            if (mGoogleBillingServiceConn != null) {
                try {
                    context.unbindService(mGoogleBillingServiceConn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries details for one product id and sends its price through setProductInfo only if the
     * returned list holds an entry with that same id. A non-OK code, malformed JSON, a remote
     * error or an unbound service is only logged, and no callback is sent in those cases.
     */
    public void requestBillingItemInfo(final String itemInfoId) {
        try {
            DLog.d("requestBillingItemInfo: request info for item = " + itemInfoId);

            ArrayList<String> skus = new ArrayList<String>();
            skus.add(itemInfoId);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skus);

            DLog.d("requestBillingItemInfo for package " + mPackageName);
            Bundle skuDetails = mGoogleBillingService.getSkuDetails(BILLING_API_VERSION,
                    mPackageName, ITEM_TYPE_INAPP, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                DLog.e("requestBillingItemInfo: request item info fail, getSkuDetails RESPONSE_CODE = " + response);
                return;
            }

            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            DLog.d("requestBillingItemInfo: for " + itemInfoId + " return " + responseList.size() + " infos");
            for (String thisResponse : responseList) {
                JSONObject jObj = new JSONObject(thisResponse);
                DLog.d("requestBillingItemInfo: response == " + jObj);

                String pId = jObj.getString("productId");
                DLog.d("requestBillingItemInfo: Receivet item with id == " + pId);
                // Only the entry whose id matches the request is used, and the loop stops at the
                // first match.
                if (pId.equals(itemInfoId)) {
                    DLog.d("requestBillingItemInfo: Received product info: " + itemInfoId);

                    // price_amount_micros is the price times one million, so 1990000 becomes 1.99
                    // after dividing by 1e6.
                    double priceValue = jObj.getDouble("price_amount_micros");
                    String priceCurrencyCode = jObj.getString("price_currency_code");


                    // With currency code USD and 1990000 micros this gives "USD 1.99";
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    String priceStr = String.format("%s %.2f", priceCurrencyCode, (float) (priceValue / 1e6));
                    DLog.d(String.format("requestBillingItemInfo: setProductInfo productId = %s priceStr = %s, currencyCode = %s, price = %f",
                            itemInfoId, priceStr, priceCurrencyCode, (float) (priceValue / 1e6)));
                    setProductInfo(itemInfoId, priceStr, priceCurrencyCode, (float) (priceValue / 1e6));
                    break;
                }
            }
        } catch (JSONException e) {
            DLog.e("Exception: " + e);
        } catch (RemoteException re) {
            DLog.e("Exception: " + re);
        } catch (NullPointerException npe) {
            DLog.e("Exception: " + npe);
        }
    }

    public static void requestBillingItemInfoStatic(String itemId) {
        INSTANCE.requestBillingItemInfo(itemId);
    }


    /**
     * Requests a buy intent with an empty developer payload and launches it for a result under
     * ACTIVITY_REQUEST_CODE. It returns false for an unbound service, a missing bundle, a non-OK
     * code, a missing BUY_INTENT or a send failure.
     */
    public boolean buyItem(Activity context, String itemName) {
        DLog.d("buyItem: start buy item = " + itemName);
        try {
            if (mGoogleBillingService == null) {
                DLog.d("buyItem: mGoogleBillingService == null");
                return false;
            }

            Bundle buyIntentBundle = mGoogleBillingService.getBuyIntent(BILLING_API_VERSION, mPackageName, itemName, ITEM_TYPE_INAPP, "");
            if (buyIntentBundle == null) return false;

            int resultCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (resultCode != BILLING_RESPONSE_RESULT_OK) {
                DLog.e("buyItem: unsuccess buy item with RESPONSE_CODE == " + resultCode + ", return false");
                return false;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            if (pendingIntent == null) {
                DLog.e("buyItem: can`t find BUY_INTENT inside retuned bundle, return false");
                return false;
            }

            try {
                // The outcome comes back to the activity, and it reaches native code only if the
                // activity passes it on to onActivityResult below.
                context.startIntentSenderForResult(pendingIntent.getIntentSender(), ACTIVITY_REQUEST_CODE, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                DLog.e("buyItem: exception: " + e);
                return false;
            }

            return true;
        } catch (Exception e) {
            DLog.e("buyItem: exception: " + e);
            return false;
        }
    }


    /**
     * Consumes the purchase identified by the purchase token inside the given purchase data.
     */
    public void onValidatePurchase(final String purchaseData) {
        // Consuming lets the same product be bought again; the response code is only logged, so a
        // failed consume is not reported to the caller.
        DLog.d("onValidatePurchase: start validate/consumate purchase, data = " + purchaseData);
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            String purchaseToken = jsonObject.getString("purchaseToken");
            int response = mGoogleBillingService.consumePurchase(BILLING_API_VERSION, mPackageName, purchaseToken);
            DLog.d("onValidatePurchase: consumePurchase return " + response);
        } catch (RemoteException re) {
            DLog.e("onValidatePurchase: exception = " + re);
        } catch (JSONException je) {
            DLog.e("onValidatePurchase: exception = " + je);
        } catch (NullPointerException npe) {
            DLog.e("onValidatePurchase: exception = " + npe);
        }
    }

    public static void onValidatePurchaseStatic(final String purchaseData) {
        INSTANCE.onValidatePurchase(purchaseData);
    }

    /**
     * A callback function for startIntentSenderForResult() in buyItem()
     */
    public void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        // Results with other request codes are ignored after the null-data check, and a cancelled
        // or failed purchase is only logged, so onPurchaseCompleted is not called for it.
        DLog.d("onActivityResult: requestCode = " + requestCode + ", resultCode = " + responseCode);

        if (data == null) {
            DLog.e("onActivityResult: data is null, resultCode == " + responseCode);
            return;
        }

        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (responseCode == Activity.RESULT_OK) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                DLog.d("onActivityResult: INAPP_PURCHASE_DATA = " + purchaseData);
                DLog.d("onActivityResult: INAPP_DATA_SIGNATURE = " + dataSignature);
                // Both extras must be present before the purchase is reported; result 0 marks
                // success, as in restorePurchases.
                if (purchaseData != null && dataSignature != null) {
                    onPurchaseCompleted(0, purchaseData, dataSignature);
                } else {
                    DLog.e("onActivityResult: Error INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE null");
                }
            } else {
                // canceled operation (Activity.RESULT_CANCELED) or unknown result
                DLog.e("onActivityResult: resultCode == " + responseCode);
            }
        }
    }

    /**
     * Receives each new or restored purchase; this class always passes 0 as the result.
     */
    @Keep
    public static native void onPurchaseCompleted(int result, String purchaseData, String signature);

    /**
     * Receives the state code computed in chageBillingStatus: 0, 1 or 2.
     */
    @Keep
    public static native void onInitComplete(int resp);

    /**
     * Turns an implicit service intent into an explicit one when exactly one service matches it.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Zero matches, when the service is absent, and several matches, when the choice is
        // ambiguous, both give null, and init then skips binding.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);

        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copying keeps the original action and package and adds the resolved component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
