/*
 * Plays opposing slide animations on the two icon layers, then after one second opens MainActivity
 * and finishes itself.
 */
package com.talrator.hritik.bluelightfilter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Animation slideDown= AnimationUtils.loadAnimation(this,R.anim.slide_down);
        Animation slideUp= AnimationUtils.loadAnimation(this,R.anim.slide_up);


        ImageView backgroundImage= findViewById(R.id.icon_background);
        ImageView icon= findViewById(R.id.icon_foreground);

        backgroundImage.startAnimation(slideUp);
        icon.startAnimation(slideDown);

        // The Handler binds to the looper of the thread running onCreate, which is the main
        // thread, so the delayed Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {

                // open the main screen and close the splash
                Intent intent=new Intent(SplashScreen.this,MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();

            }

        }, 1000);
    }
}
