/*
 * Shows the person found by a shake: their alias name, profile picture and a description line
 * built from age, sex and hashtag taken from the launching intent's extras. Tapping the picture
 * opens an alias chat with that person, and the shake-again button returns to Shake_Me; both close
 * this screen. Empty values and the literal text "null" are treated as missing, so a field the
 * server sent as null is never shown.
 */
package alias.code.shakeme;

import alias.code.activity.AliasChatWindow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.calbenor.R;

import util.CommonMethods;
import util.Constants;

public class ShowSearchedPeople extends AppCompatActivity implements View.OnClickListener{
    Toolbar toolbar;
    CircleImageView profile_pic;
    TextView Shake_Again,Username;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_searched_people);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profile_pic = (CircleImageView) findViewById(R.id.profile);


        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Shake me");

        Username = (TextView) findViewById(R.id.username);


        Username.setText(getIntent().getStringExtra("aliasName"));

        final String hashTag = getIntent().getStringExtra("hashTag");

        final String age = getIntent().getStringExtra("age");
        final String sex = getIntent().getStringExtra("sex");

        TextView tv_desc = findViewById(R.id.age);

        String ageSex = "";

        // Builds the description in order: age, then ", sex", then the hashtag on a new line, each
        // added only if present. For example age "25", sex "F" and hashtag "#music" give "25,
        // F\n#music"; with only a hashtag it is just "#music".
        if (TextUtils.isEmpty(age) || age.equalsIgnoreCase("null")) {
            ageSex = "";

        } else {
            ageSex = age;
        }

        if (!TextUtils.isEmpty(sex) && !sex.equalsIgnoreCase("null")) {
            if (!TextUtils.isEmpty(ageSex)) {
                ageSex = ageSex + ", " + sex;
            } else {
                ageSex = sex;
            }
        }
        if (!TextUtils.isEmpty(hashTag) && !hashTag.equalsIgnoreCase("null")) {
            if (!TextUtils.isEmpty(ageSex)) {
                ageSex = ageSex + "\n" + hashTag;
            } else {
                ageSex = hashTag;
            }
        }

        // When all three parts are missing the description view is hidden instead of showing an
        // empty line.
        if (TextUtils.isEmpty(ageSex)) {
            tv_desc.setVisibility(View.GONE);
        } else {
            tv_desc.setText(ageSex);
        }

        // The picture comes from the "profile" extra; loading and any placeholder are handled by
        // CommonMethods.
        CommonMethods.SetProfileImageAlias(getIntent().getStringExtra("profile"), ShowSearchedPeople.this, profile_pic);

        Shake_Again = (TextView) findViewById(R.id.shake_again);

        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These values are read from the intent only at tap time, by the same extra keys
                // the launching screen set.
                String username = getIntent().getStringExtra("username");
                String profile = getIntent().getStringExtra("profile");
                String status = getIntent().getStringExtra("status");
                String aliasName = getIntent().getStringExtra("aliasName");
                String aliasId = getIntent().getStringExtra("aliasId");


                Intent intent = new Intent(getApplicationContext(), AliasChatWindow.class);
                // Uses the overload without age and sex and marks the person as a non-verified
                // contact.
                CommonMethods.SetAliasChatBundle(intent, username, status, profile, aliasName, aliasId, hashTag, Constants.NON_VERIFY_CONTACTS);
                startActivity(intent);
                // Finishing here means back from the chat skips this result screen.
                finish();
            }
        });
        Shake_Again.setOnClickListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(this, Shake_Me.class);
        startActivity(i);
        finish();

    }


}
