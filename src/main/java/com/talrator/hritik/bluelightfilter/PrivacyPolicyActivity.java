/*
 * Shows the bundled privacy policy page and keeps the user on it. Back is swallowed with a toast,
 * and only the agree button finishes the activity.
 */
package com.talrator.hritik.bluelightfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // There is no call to super, so back never closes this screen.
        Toast.makeText(this, "Agree to Privacy Policy or Uninstall app", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated views pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        ThemeHelper.logEvent("ImplicitPrivacyPolicy");

        WebView wv = findViewById(R.id.pp_wv);
        wv.loadUrl("file:///android_asset/privacy_policy.html");

        Button bt = findViewById(R.id.bt_agree);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeHelper.logEvent("PrivacyPolicyAccepted");
                finish();
            }
        });
    }
}
