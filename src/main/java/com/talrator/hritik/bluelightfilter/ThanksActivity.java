/*
 * Thanks the user on a screen whose single button sends them to rate the app through
 * MainActivity.rateApp and then closes it.
 */
package com.talrator.hritik.bluelightfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown on the 15th launch: thanks the user and offers to rate the app.
 */
public class ThanksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated layout
        // would take the manifest's theme instead.
        ThemeHelper.applyRateDialogTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);

        findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.rateApp(ThanksActivity.this);
                finish();
            }
        });
    }
}
