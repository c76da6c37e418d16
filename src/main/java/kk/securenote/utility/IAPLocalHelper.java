/*
 * Starts PurchaseActivity for the item "remove_ads" with its own request code. The host activity
 * must pass its onActivityResult calls to this helper. On success the helper records the purchase
 * with Common.writeInAppData("Success") and shows a toast; any other outcome only shows a toast.
 */
package kk.securenote.utility;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.vending.billing.PurchaseActivity;
import com.inno.securenote.R;

/**
 * Runs the store's purchase flow for the remove-ads item and records a successful purchase.
 */
public class IAPLocalHelper {

    /**
     * Tells this purchase result apart from the other results the host activity receives; it must
     * not collide with the host's other request codes.
     */
    private static final int REQUEST_PURCHASE = 10001;
    private static final String ITEM_REMOVE_ADS = "remove_ads";

    private Activity activity;

    public IAPLocalHelper(Activity activity) {
        this.activity = activity;
    }

    public void doPurchaseProcess() {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_ITEM, ITEM_REMOVE_ADS);
        activity.startActivityForResult(intent, REQUEST_PURCHASE);
    }

    /** Returns true only for the result of its own purchase request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // Success needs all three: RESULT_OK, a result Intent, and the purchased item echoed back
        // as remove_ads. A cancel or any other item falls to the not-completed toast.
        if (resultCode == Activity.RESULT_OK && data != null
                && ITEM_REMOVE_ADS.equals(data.getStringExtra(PurchaseActivity.EXTRA_ITEM))) {
            Common.writeInAppData("Success", activity);
            Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
        // Returns true even when the purchase failed, since the result was still this helper's;
        // false means the host must handle the result itself.
        return true;
    }
}
