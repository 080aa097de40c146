/*
 * Receives callbacks from the Amazon in-app purchasing library and relays the results to
 * CombineBillingHelper. When the SDK reports that it is available, a user id request is issued.
 * The response to that request marks billing as initialized on the helper instance given to the
 * constructor. Each purchase response is passed to the static
 * CombineBillingHelper.onPurchaseCompleted.
 */
package com.elravo.dragoneternityandroid.billing;

import android.content.Context;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.elravo.dragoneternityandroid.DLog;

public class AmazonPurchaseObserver extends PurchasingObserver 
{
	CombineBillingHelper mBillingHelper;
	
	public AmazonPurchaseObserver(CombineBillingHelper billingHelper, Context context)
	{
		super(context);
		mBillingHelper = billingHelper;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode)
	{
        DLog.d("onSdkAvailable recieved: Response -" + isSandboxMode);
        // The answer arrives in onGetUserIdResponse, which completes initialization.
        PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		
	}

	@Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) 
    {
		DLog.d("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        DLog.d("RequestId:" + getUserIdResponse.getRequestId());
        DLog.d("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
        
        // INIT_SUCCESS is set regardless of the request status logged just above.
        mBillingHelper.chageBillingStatus(CombineBillingHelper.BillingStatus.INIT_SUCCESS);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) 
    {
          // The request status is sent as its enum ordinal, so the receiver depends on that enum's
          // declaration order; the receipt's purchase token and the user id go with it.
          CombineBillingHelper.onPurchaseCompleted(purchaseResponse.getPurchaseRequestStatus().ordinal(), purchaseResponse.getReceipt().getPurchaseToken(),purchaseResponse.getUserId());
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) 
    {
    }
}
