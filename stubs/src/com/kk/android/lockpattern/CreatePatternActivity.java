// Stand-in for the maker's pattern-lock library (com.kk.android.lockpattern): a new pattern drawn twice
// on the same 3x3 grid; returns RESULT_OK with the pattern in EXTRA_PATTERN.
package com.kk.android.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

public class CreatePatternActivity extends LockPatternActivity {

    public static final String ACTION_CREATE_PATTERN = "com.kk.android.lockpattern.CREATE_PATTERN";

    private char[] firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.lockpattern_hooks).setVisibility(View.GONE);
    }

    @Override
    protected void onPatternDrawn(char[] pattern) {
        if (firstPattern == null) {
            firstPattern = pattern;
            showMessage(R.string.lockpattern_confirm);
        } else if (Arrays.equals(firstPattern, pattern)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else {
            firstPattern = null;
            showMessage(R.string.lockpattern_mismatch);
        }
    }
}
