package flasher.code;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the flasher screens that extend it (Flash_Me): an AppCompat activity, so they have the
 * support action bar, the menu inflater and the fragment manager the pickers show in.
 */
public class BaseActivity extends AppCompatActivity {
}
