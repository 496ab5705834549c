package net.calbenor;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the profile and editor screens, which set their own toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
