/*
 * Checks the screens around MainActivity: its options menu, the settings, the tips pager and the
 * privacy policy. Each test builds its activity fully, drives it, then reads what it started or
 * stopped from the application shadow, with launchMain draining the start-up launches first so
 * only the menu's intents remain. A started BlueLightFilterService is bound for every test, and
 * the settings test also checks the static maxima the service holds.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service is started so screens that bind find it running.
        AppStart.prepareDevice().startCommand(0, 1);
    }

    private MainActivity launchMain() {
        // setup() takes the screen all the way to visible and, unlike AppStart.open, delivers no
        // started services.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop pops every start-up launch, such as the privacy policy, until none is
        // left.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return main;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menuOpensSettingsTipsAndPrivacyPolicyAndStopClosesTheApp() {
        MainActivity main = launchMain();

        // Each click is checked right away, so the queue never holds more than one intent and its
        // newest-first order does not matter.
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.tips);
        assertEquals(StartupInstructions.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.pp);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.stop_app);
        assertEquals(BlueLightFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSharesRatesWithAWebFallbackAndSendsFeedback() {
        MainActivity main = launchMain();

        shadowOf(main).clickMenuItem(R.id.share);
        // The menu starts a chooser; the send intent itself rides in its EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Blue Light Filter is an app"));

        shadowOf(main).clickMenuItem(R.id.send_feedback);
        Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(main).clickMenuItem(R.id.rate);
        // The first rate click targets the store's market link.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted().getData());

        // With no store app, only a browser handles the rating.
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a resolver, so once activity checking is on, the market intent
        // finds nothing and the app must fall back.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With the check on, Robolectric throws ActivityNotFoundException for any intent that
        // nothing resolves.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse(web), nextStarted().getData());
    }

    @Test
    public void settingsShowStoredValuesApplyThemeAndCapTheMaxima() {
        // Values are stored as strings, as the list and text preferences keep them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("theme", "Red").putString("max_intensity", "150").putString("max_dim", "200").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Summaries show the stored values when the screen opens.
        assertEquals("Red", fragment.findPreference("theme").getSummary());
        assertEquals("150", fragment.findPreference("max_intensity").getSummary());
        assertEquals("200", fragment.findPreference("max_dim").getSummary());

        ((ListPreference) fragment.findPreference("theme")).setValue("Green");
        assertEquals("Green", fragment.findPreference("theme").getSummary());
        // The new theme applies only to screens created afterwards, hence the restart prompt.
        assertEquals("Please Restart The App", ShadowToast.getTextOfLatestToast());
        ((EditTextPreference) fragment.findPreference("max_intensity")).setText("250");
        // 250 exceeds the cap of 200, so both the summary and BlueLightFilterService.filterMax are
        // clamped to 200.
        assertEquals("200", fragment.findPreference("max_intensity").getSummary());
        assertEquals(200, BlueLightFilterService.filterMax);
        ((EditTextPreference) fragment.findPreference("max_dim")).setText("300");
        // 300 is clamped to 235, which also becomes brightnessMax.
        assertEquals("235", fragment.findPreference("max_dim").getSummary());
        assertEquals(235, BlueLightFilterService.brightnessMax);

        MainActivity main = launchMain();
        // A new MainActivity reads the capped maximum for its slider.
        assertEquals(200, ((SeekBar) main.findViewById(R.id.filter_intensity_seekbar)).getMax());
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The theme picked in settings takes effect in a screen created after the change.
        assertEquals(ThemeColors.green, primary.data);
    }

    @Test
    public void tipsShowFivePagesTitled1To5AndTheButtonCloses() {
        StartupInstructions tips = Robolectric.buildActivity(StartupInstructions.class).setup().get();
        ViewPager pager = tips.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        View indicator = tips.findViewById(R.id.indicator);
        for (int i = 1; i <= 5; i++) {
            ArrayList<View> tabs = new ArrayList<>();
            // Each page number appears exactly once among the indicator's tab labels.
            indicator.findViewsWithText(tabs, String.valueOf(i), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, tabs.size());
        }
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        // The first page holds a ScrollView whose first child is the tip text.
        TextView text = (TextView) ((ScrollView) page.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("What is Blue Light?"));

        tips.findViewById(R.id.imageButton).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsTheShippedPageBackOnlyToastsAndAgreeCloses() throws Exception {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = policy.findViewById(R.id.pp_wv);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = app.getAssets().open("privacy_policy.html")) {
            // A positive first byte shows the asset is present and not empty, since read returns
            // -1 at end of stream.
            assertTrue(html.read() > 0);
        }

        policy.onBackPressed();
        // Back only shows a toast; the screen stays until the user agrees.
        assertEquals("Agree to Privacy Policy or Uninstall app", ShadowToast.getTextOfLatestToast());
        assertFalse(policy.isFinishing());

        policy.findViewById(R.id.bt_agree).performClick();
        assertTrue(policy.isFinishing());
    }
}
