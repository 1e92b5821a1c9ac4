/*
 * Shows the instruction pages from InstructionsPagerAdapter in a pager with a spring indicator,
 * and closes when the button is tapped.
 */
package com.talrator.hritik.bluelightfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import github.chenupt.springindicator.SpringIndicator;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;

public class StartupInstructions extends AppCompatActivity {

    private ScrollerViewPager viewPager;
    private SpringIndicator indicator;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the rate-dialog style for the saved theme; like any theme, it must be set before
        // super.onCreate.
        ThemeHelper.applyRateDialogTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_instructions);

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        button = findViewById(R.id.imageButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.setAdapter(new InstructionsPagerAdapter(this));
        // The adapter is set first so the pager already has its five pages when the indicator is
        // attached.
        indicator.setViewPager(viewPager);
    }
}
