/*
 * Collects search filters for finding aliases (keywords with autocomplete suggestions, an age
 * range, a distance and a sex choice) and passes them to ShowSearchedAlias. The two seekbar
 * listeners set in onCreate keep min_age, max_age and distance in fields while the user drags.
 * onClick, fired by the search view, reads those fields together with the keyword text and the
 * checked radio button. onCreate must bind every view field before any of this can run.
 */
package alias.code;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;

import net.calbenor.R;

import util.CommonMethods;

public class SearchAlias extends AppCompatActivity implements View.OnClickListener {
    CrystalSeekbar Distance;
    TextView SelectedAge, SelectedDistance;
    RadioGroup Sex;
    RadioButton radio;
    CrystalRangeSeekbar Age;
    MultiAutoCompleteTextView Keyword;
    TextView Search;
    /**
     * The text entered by the user is copied into key, and key is then rewritten in place by the
     * hashtag conversion in onClick.
     */
    String sex_selected = "", key = "";
    /**
     * If the age bar is never touched, the search sends 0 and 100. A distance of 0 means no
     * distance has been picked, and onClick refuses to search in that state.
     */
    int min_age = 0, max_age = 100, distance = 0;
    Toolbar toolbar;
    /**
     * These are the suggestions for the keyword box; the ArrayAdapter built in onCreate filters
     * them as the user types.
     */
    String item[] = {"BlindDate", "MovieDate", "LunchDate", "DinnerDate", "LongDrive", "ShoppingTogether", "WildParty", "ShareBoredom", "ThrowingParty", "KittyParty", "LetsGoPubTonight", "FarmHouseParty", "MyBirthDayToday", "AroundYou", "LoveandFun", "Gossip", "LetsPlay", "Antakshri", "Politics"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_alias);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setStatusBarColor exists only from API 21. For the colour to show, the window must draw
        // system bar backgrounds and must not be translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        CommonMethods.StartServiceMethod(SearchAlias.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Alias");
        Sex = (RadioGroup) findViewById(R.id.radio_group);
        Distance = (CrystalSeekbar) findViewById(R.id.distance);
        Age = (CrystalRangeSeekbar) findViewById(R.id.age);
        SelectedAge = (TextView) findViewById(R.id.text8);
        SelectedDistance = (TextView) findViewById(R.id.text6);
        Keyword = (MultiAutoCompleteTextView) findViewById(R.id.keyword);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, item);
        // CommaTokenizer lets the box hold several suggestions. Each picked suggestion is followed
        // by ", ", the separator onClick splits on. A threshold of 1 shows suggestions after a
        // single typed character.
        Keyword.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        Keyword.setThreshold(1);
        Keyword.setAdapter(arrayAdapter);
        Search = (TextView) findViewById(R.id.search);

        Search.setOnClickListener(this);
        Age.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The values are kept as ints because they go into the Intent as int extras; the
                // label shows the raw Numbers.
                min_age = minValue.intValue();
                max_age = maxValue.intValue();
                SelectedAge.setText(minValue + " - " + maxValue);
            }
        });

        Distance.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                // If the bar is dragged back to 0, distance returns to the "not chosen" state and
                // blocks the search again.
                distance = value.intValue();
                SelectedDistance.setText(value + " Kms");
            }
        });

    }

    @Override
    public void onClick(final View view) {
        key = Keyword.getText().toString();
        // Distance is checked before sex, so only one message shows per tap. The Intent is built
        // only when both checks pass.
        if (distance == 0) {
            Toast.makeText(this, "Please Select Distance.", Toast.LENGTH_SHORT).show();
        } else if (Sex.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "Please select Sex in which you are interested", Toast.LENGTH_SHORT).show();
        } else {
            // Turn the comma separated keywords into "#tag, " entries
            if (!TextUtils.isEmpty(key))
                if (key.contains(",")) {
                    // For example, "MovieDate, LunchDate, " splits into ["MovieDate", "LunchDate"]
                    // because trailing empty pieces are dropped, and key becomes "#MovieDate,
                    // #LunchDate, ". Text without any comma skips this block and is sent
                    // unchanged, with no "#".
                    String[] keywordhashtag = key.split(", ");
                    key = "";
                    for (int count = 0; count < keywordhashtag.length; count++) {
                        // Blank pieces, such as the middle one in "A, , B", are skipped so that no
                        // lone "#" is produced.
                        if (!TextUtils.isEmpty(keywordhashtag[count].trim())) {
                            if (!TextUtils.isEmpty(key)) {
                                key = key + "#" + keywordhashtag[count] + ", ";
                            } else {
                                key = "#" + keywordhashtag[count] + ", ";
                            }
                        }
                    }
                }
            // This id cannot be -1 here, because the branch above already returned for an
            // unchecked group, so findViewById finds the checked button.
            int selectedId = Sex.getCheckedRadioButtonId();
            radio = (RadioButton) findViewById(selectedId);
            sex_selected = radio.getText().toString();
            Intent intent = new Intent(SearchAlias.this, ShowSearchedAlias.class);
            // The receiving screen reads these key names, so renaming any of them breaks the
            // hand-off.
            intent.putExtra("hashtagAlias", key);
            intent.putExtra("minage", min_age);
            intent.putExtra("maxage", max_age);
            intent.putExtra("sexSelected", sex_selected);
            intent.putExtra("distance", distance);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back arrow closes this screen, and the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
