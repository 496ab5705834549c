/*
 * Routes the app at launch: a logged-in user goes straight to the contacts fetch, profile or home
 * screen, chosen by the saved "screen" value, while others see a splash layout for three seconds
 * and then the register screen. GCM device checks and registration run on every launch before
 * routing. The countdown is cancelled in onStop, started again in onRestart, and its finish
 * callback opens registration.
 */
package net.calbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gcm.GCMRegistrar;

import interfaces.ITimeCount;

import preferences.UserInfoPreferences;

import util.TimeCount;
import util.xmppservice;

public class Splash extends AppCompatActivity implements ITimeCount {
    /**
     * Milliseconds the splash stays up; the countdown ticks every 1000 ms.
     */
    int SPLASH_TIME_OUT = 3000;
    UserInfoPreferences userInfoPreferences;
    int splashCount=0;
    TimeCount timeCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GCMRegistrar.checkDevice(getApplicationContext());
        GCMRegistrar.checkManifest(getApplicationContext());
        GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        userInfoPreferences=new UserInfoPreferences(Splash.this);
        // Logged-in users go straight on; others see the splash for SPLASH_TIME_OUT ms and then the register screen
        if (userInfoPreferences.GetLogin()){
            // Value 4 opens contact fetching, 3 the profile, and any other value, including the
            // default 0 when unset, the home screen.
            SharedPreferences shr = getSharedPreferences("share", MODE_PRIVATE);
            if (shr.getInt("screen",0)==4){
                FetchContactsScreen();
            }else if (shr.getInt("screen",0)==3){
                ProfileScreen();
            }else {
                AppHomeScreen();
            }
        }else {
            // Only created for logged-out users, so the null checks in onStop and onRestart skip
            // the logged-in path.
            timeCount=new TimeCount(SPLASH_TIME_OUT, 1000);
            timeCount.setiTimeCount(this);
            setContentView(R.layout.activity_splash);
            timeCount.start();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (timeCount != null) {
            // Cancelling here keeps the register screen from opening while the activity is
            // stopped.
            timeCount.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (timeCount != null) {
            timeCount.start();
        }
    }

    @Override
    public void OnFinish() {
        RegisterScreen();
    }

    @Override
    public void OnTickListener(long millisUntilFinished) {

    }
    /**
     * Finishes before starting Register, so back does not return to the splash.
     */
    private void RegisterScreen() {
        Intent i = new Intent(Splash.this, Register.class);
        finish();
        startActivity(i);
    }

    private void FetchContactsScreen() {
        Intent i = new Intent(Splash.this, FetchContacts.class);
        startActivity(i);
        finish();
    }

    private void ProfileScreen() {
        // Profile and home both start xmppservice first; the contacts screen does not.
        startService(new Intent(getApplicationContext(),xmppservice.class));
        Intent i = new Intent(Splash.this, Profile.class);
        i.putExtra("type",userInfoPreferences.GetType());
        startActivity(i);
        finish();
    }
    private void AppHomeScreen() {
        startService(new Intent(getApplicationContext(),xmppservice.class));
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(i);
        finish();
    }
}
