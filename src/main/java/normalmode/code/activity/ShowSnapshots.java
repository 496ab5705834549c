/*
 * Shows the stored snapshot records from the DB singleton in a RecyclerView, or a "no snapshots"
 * message when there are none. A long press on a record deletes that one record, and the menu's
 * delete item deletes them all. Taps and long presses come back through the IHistoryItem
 * callbacks, because the activity passes itself to the adapter as its listener. Every confirmed
 * delete reloads the list from the database, so the screen shows the stored rows rather than an
 * edited copy in memory. Tapping a record puts its fields into an Intent and opens SnapshotDetail.
 */
package normalmode.code.activity;

import adapter.SnapshotAdapter;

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

public class ShowSnapshots extends AppCompatActivity implements IHistoryItem {
    SnapshotAdapter adapter;
    RecyclerView rView;
    LinearLayoutManager linearLayoutManager;
    TextView TextNoFound;
    /**
     * Holds the list from the last DisplaySnapshots call. The delete menu checks its size, so it
     * has to be loaded before the menu is used, and onCreate does that.
     */
    ArrayList<Snapshots> snapshots;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group_partcipants);
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(linearLayoutManager);
        // setStatusBarColor exists only from API 21. It has no visible effect unless system bar
        // backgrounds are enabled and the translucent status flag is cleared, which is why those
        // two lines come first.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        TextNoFound = (TextView) findViewById(R.id.TextNoFound);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must stay in this order.
        getSupportActionBar().setTitle("Snapshot");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs last, because DisplaySnapshots uses both rView and TextNoFound, which are bound
        // above.
        DisplaySnapshots();
    }

    /**
     * Queries every snapshot again and builds a new adapter on each call, so this also refreshes
     * the list after a delete. With zero rows the RecyclerView is hidden instead of cleared, and
     * the empty-history text is shown.
     */
    private void DisplaySnapshots() {
        DB db = DB.getInstance(this);
        snapshots = db.getAllSnapshots();
        if (snapshots.size() > 0) {
            rView.setVisibility(View.VISIBLE);
            TextNoFound.setVisibility(View.GONE);
            adapter = new SnapshotAdapter(this, snapshots,this);
            rView.setAdapter(adapter);
        } else {
            rView.setVisibility(View.GONE);
            TextNoFound.setVisibility(View.VISIBLE);
            TextNoFound.setText(getResources().getString(R.string.no_snapshots_history));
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
                // With zero loaded rows the delete item does nothing.
                if (snapshots.size() > 0) {
                    // Passing null puts the dialog into delete-all mode.
                    DeleteShowSnapShotsHistory(null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickLongListener(Snapshots snapshot) {
    DeleteShowSnapShotsHistory(snapshot);
    }

    /**
     * The parameter hides the snapshots field. Null means delete all, so the button shows the
     * delete_all text; any other value deletes only that record's id.
     */
    private void DeleteShowSnapShotsHistory(final Snapshots snapshots) {
        final DB db = DB.getInstance(this);
        final Dialog deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);
        // Stretches the dialog to full width and fits its height to the content. The window exists
        // only after setContentView, so this must come after it.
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
                // The dialog is closed before the database delete and the reload.
                deleteDialog.dismiss();
                if (snapshots == null) {
                    db.deleteAllSnapshots();
                    DisplaySnapshots();
                } else {
                    db.deleteSnapshots(snapshots.getId());
                    DisplaySnapshots();
                }
            }
        });
        deleteDialog.show();

    }

    @Override
    public void OnClickListener(Snapshots snapshots) {
         Intent intent = new Intent(this, SnapshotDetail.class);
        // The two branches differ only in the last argument, which always equals
        // snapshots.isType(). In both branches getData() goes in the seventh position and "" in
        // the sixth.
        if (!snapshots.isType()) {
            CommonMethods.TrackingSnapShotAdapter(intent, snapshots.getId(), snapshots.getUsername(), snapshots.getDatetime(), snapshots.getEnd_date(), "", snapshots.getData(), false);
        } else {
            CommonMethods.TrackingSnapShotAdapter(intent, snapshots.getId(), snapshots.getUsername(), snapshots.getDatetime(), snapshots.getEnd_date(), "", snapshots.getData(), true);
        }
        startActivity(intent);
    }
}
