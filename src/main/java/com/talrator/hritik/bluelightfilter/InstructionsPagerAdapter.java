/*
 * Supplies the five text pages of the startup instructions pager. Each page is inflated from one
 * layout and gets its text from its position. The inflated view itself is returned as the page
 * key, which isViewFromObject and destroyItem rely on.
 */
package com.talrator.hritik.bluelightfilter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class InstructionsPagerAdapter extends PagerAdapter {

    /**
     * Page texts appear in the order set by instantiateItem's switch, not in field order.
     */
    String installTip = "If you are not able to install an application, you should disable Blue Light Filter Application, then try again.";
    String screenshotTip = "You should disable Blue Light Filter while taking screenshots.";
    String nightTip = "You should always enable Blue Light Filter when viewing your screen at night.";
    String blueLightInfo = "What is Blue Light?\n\nBlue light is a colour in the \"Visible Light Spectrum\" that can be seen by the human eye.\nThe screens of all electronic devices emits blue light";
    String blueLightEffects = "What are the effects of blue light?\n\nThe flickering and glare of the blue light may be one of the reasons for eyestrain, headaches, physical and mental fatigue caused by many hours sitting in front of a computer screen or other electronic device.\n\nFor more information on blue light, head over to http://www.bluelightexposed.com";

    Context context;

    InstructionsPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at five to match cases 0 to 4 in instantiateItem; a larger count would add pages
        // left with the layout's own text.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the layout view itself as the
        // key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based, so position 0 is labelled "1".
        return String.valueOf(position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the view is added exactly once, by addView below,
        // and can then be returned as the key.
        ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.page, container, false);
        // Expects the page layout's first child to be a ScrollView whose first child is a
        // TextView; any other structure makes these casts throw ClassCastException.
        TextView textView = (TextView)((ScrollView)layout.getChildAt(0)).getChildAt(0);

        switch(position) {
            case 0: textView.setText(blueLightInfo); break;
            case 1: textView.setText(blueLightEffects); break;
            case 2: textView.setText(nightTip); break;
            case 3: textView.setText(screenshotTip); break;
            case 4: textView.setText(installTip);
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
