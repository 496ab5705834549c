/*
 * Shows the stored tracking snapshot records in a RecyclerView, or a "no tracking" message when
 * the query returns none. A long press deletes one record and the menu's delete item deletes all
 * of them. Item callbacks arrive through IHistoryItem, with the activity passed to
 * TrackingSnapshotAdapter as the listener. After each confirmed delete, DisplayTracking queries
 * the tracking table again so the list and the empty state match the database. Tapping a record
 * opens SnapshotDetail with the record's fields put in the Intent.
 */
package normalmode.code.activity;

import adapter.TrackingSnapshotAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;
import net.calbenor.SnapshotDetail;

import sql.DB;

import util.CommonMethods;

public class ShowTrackings extends AppCompatActivity implements IHistoryItem {
    TrackingSnapshotAdapter adapter;
    RecyclerView rView;
    LinearLayoutManager linearLayoutManager;
    TextView TextNoFound;
    Toolbar toolbar;
    /**
     * Holds the list from the last DisplayTracking call; the delete-all menu check reads its size.
     */
    ArrayList<Snapshots> snapshots;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group_partcipants);
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(linearLayoutManager);
        // Status bar colouring exists only from API 21. Clearing the translucent flag and enabling
        // bar backgrounds are both needed for the colour to appear.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        TextNoFound = (TextView) findViewById(R.id.TextNoFound);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The support action bar exists only after this call, so the title and home-button calls
        // must follow it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Trackings");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        DisplayTracking();
    }

    /**
     * A new adapter is built on every call, so this doubles as the refresh after deletes. When the
     * query returns zero rows, the list is hidden rather than emptied and the no_tracking_history
     * text is shown.
     */
    private void DisplayTracking() {
        DB db = DB.getInstance(this);
        snapshots = db.getAllTrackingSnapshots();
        if (snapshots.size() > 0) {
            rView.setVisibility(View.VISIBLE);
            TextNoFound.setVisibility(View.GONE);
            adapter = new TrackingSnapshotAdapter(this, snapshots,this);
            rView.setAdapter(adapter);
        } else {
            rView.setVisibility(View.GONE);
            TextNoFound.setVisibility(View.VISIBLE);
            TextNoFound.setText(getResources().getString(R.string.no_tracking_history));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                // The delete-all dialog opens only if the last loaded list has entries.
                if (snapshots.size() > 0) {
                    DeleteTrackingHistory(null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickLongListener(Snapshots snapshot) {
        DeleteTrackingHistory(snapshot);
    }

    /**
     * The parameter shadows the field. Null selects delete-all mode and the delete_all label;
     * otherwise only that record's id is deleted.
     */
    private void DeleteTrackingHistory(final Snapshots snapshots) {
        final DB db = DB.getInstance(this);
        final Dialog deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);
        // Fills the screen width and fits the height to the content. This call needs the window
        // set up by setContentView above.
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView TextCancelItem = (TextView) deleteDialog.findViewById(R.id.TextCancelItem);
        TextView TextDeleteItem = (TextView) deleteDialog.findViewById(R.id.TextDeleteItem);
        String deleteTitle = getResources().getString(R.string.delete);
        if (snapshots == null) {
            deleteTitle =  getResources().getString(R.string.delete_all);
        }
        TextDeleteItem.setText(deleteTitle);
        TextCancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        TextDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the rows are deleted and the list is reloaded.
                deleteDialog.dismiss();
                if (snapshots == null) {
                    db.deleteAllTrackingSnapShot();
                    DisplayTracking();
                } else {
                    db.deleteTrackingSnapShot(snapshots.getId());
                    DisplayTracking();
                }
            }
        });
        deleteDialog.show();

    }

    @Override
    public void OnClickListener(Snapshots snapshots) {
        Intent intent= new Intent(this, SnapshotDetail.class);
        // Here getData() is passed sixth and "" seventh, the reverse of ShowSnapshots, and the
        // final flag is always false whatever the record's type.
        CommonMethods.TrackingSnapShotAdapter(intent,snapshots.getId(),snapshots.getUsername(),snapshots.getDatetime(),snapshots.getEnd_date(),snapshots.getData(),"",false);
        startActivity(intent);
    }
}
