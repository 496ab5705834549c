package normalmode.code.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import net.calbenor.R;

import util.CommonMethods;

/**
 * Full-screen picture of a chat message: extras name (title), time (subtitle) and image_path
 * (the local file).
 */
public class ShowMedia extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_media);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("time"));
        findViewById(R.id.number).setVisibility(View.GONE);
        ShowImage((ImageView) findViewById(R.id.image));
    }

    protected void ShowImage(ImageView image) {
        image.setImageBitmap(CommonMethods.DecodeFile(new File(getIntent().getStringExtra("image_path"))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
