// Stand-in for the maker's pattern-lock library (com.kk.android.lockpattern): asks for a pattern on a
// 3x3 grid of cells tapped in order (the pattern is the cells' numbers '1'..'9'), ended with Confirm.
package com.kk.android.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

public class LockPatternActivity extends Activity {

    public static final String ACTION_COMPARE_PATTERN = "com.kk.android.lockpattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.kk.android.lockpattern.PATTERN";

    private static final int[] CELLS = { R.id.lockpattern_cell_1, R.id.lockpattern_cell_2,
            R.id.lockpattern_cell_3, R.id.lockpattern_cell_4, R.id.lockpattern_cell_5,
            R.id.lockpattern_cell_6, R.id.lockpattern_cell_7, R.id.lockpattern_cell_8,
            R.id.lockpattern_cell_9 };
    private static final int CELL_COLOR = 0xFFFFFFFF;
    private static final int CELL_TOUCHED_COLOR = 0xFFFF8F00;

    private final StringBuilder drawn = new StringBuilder();
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_activity);
        message = (TextView) findViewById(R.id.lockpattern_message);
        for (int i = 0; i < CELLS.length; i++) {
            final char cell = (char) ('1' + i);
            findViewById(CELLS[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A cell counts once per drawing, as when a finger passes it again.
                    if (drawn.indexOf(String.valueOf(cell)) < 0) {
                        drawn.append(cell);
                        v.setBackgroundColor(CELL_TOUCHED_COLOR);
                    }
                }
            });
        }
        clearPattern();
        findViewById(R.id.lockpattern_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (drawn.length() == 0)
                    return;
                char[] pattern = drawn.toString().toCharArray();
                clearPattern();
                onPatternDrawn(pattern);
            }
        });
        findViewById(R.id.lockpattern_info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_click();
            }
        });
        findViewById(R.id.lockpattern_more_apps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                more_apps_click();
            }
        });
        findViewById(R.id.lockpattern_forgot).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forget_click();
            }
        });
        findViewById(R.id.lockpattern_number_lock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number_lock_click();
            }
        });
    }

    /** A finished drawing: compared with the pattern the caller passed in EXTRA_PATTERN. */
    protected void onPatternDrawn(char[] pattern) {
        if (Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN)))
            patternSuccess();
        else
            showMessage(R.string.lockpattern_wrong);
    }

    protected void showMessage(int resId) {
        message.setText(resId);
    }

    private void clearPattern() {
        drawn.setLength(0);
        for (int id : CELLS)
            findViewById(id).setBackgroundColor(CELL_COLOR);
    }

    public void setBackgroundColor(int color) {
        findViewById(R.id.parent_relative).setBackgroundColor(color);
    }

    public void setImageLogo(int resId) {
        ((ImageView) findViewById(R.id.imgLogo)).setImageResource(resId);
    }

    public void info_click() {
    }

    public void more_apps_click() {
    }

    public void forget_click() {
    }

    public void number_lock_click() {
    }

    public void patternSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
