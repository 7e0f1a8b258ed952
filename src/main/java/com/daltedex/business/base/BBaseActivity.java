package com.daltedex.business.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's screens. During onCreate it calls shouldFinish() when the screen must close:
 * when it is a launcher screen started again on top of a running task.
 */
public class BBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot() && getIntent() != null && getIntent().hasCategory(android.content.Intent.CATEGORY_LAUNCHER)) {
            shouldFinish();
        }
    }

    public void shouldFinish() {
    }
}
