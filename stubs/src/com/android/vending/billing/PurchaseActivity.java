// Stands in for the store's purchase screen (billing): it answers "not purchased" unless a test set it to paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    public static final String EXTRA_ITEM = "item";

    /** Tests only: makes the stand-in answer "purchased". Nothing in the app sets it. */
    public static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            // The purchased item goes back to the caller
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ITEM, getIntent().getStringExtra(EXTRA_ITEM)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
