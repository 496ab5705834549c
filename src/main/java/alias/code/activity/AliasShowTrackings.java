/*
 * Lists the locally stored tracking snapshots and lets the user open or delete them. Every load
 * rebuilds the list from the database: rows go into a RecyclerView, and an empty result shows a
 * no-history message instead. A tap packs the snapshot's fields into an Intent for
 * AliasSnapshotDetail. A long press, or the toolbar delete item, opens a confirm dialog that
 * deletes one snapshot or all of them and then reloads. The snapshots field is shared between
 * loading and the menu handler, which reads its size.
 */
package alias.code.activity;

import alias.code.Adapter.AliasTrackingSnapshotAdapter;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;

import sql.AliasDB;

import util.CommonMethods;

/**
 * Implementing IHistoryItem supplies the tap and long-press handlers below; the activity itself is
 * passed to the adapter.
 */
public class AliasShowTrackings extends AppCompatActivity  implements IHistoryItem{
    RecyclerView rView;
    Toolbar toolbar;
    /**
     * Replaced on every DisplayTracking call. onOptionsItemSelected reads its size, so it must be
     * loaded in onCreate before the menu can be used.
     */
    ArrayList<Snapshots> snapshots;
    AliasTrackingSnapshotAdapter adapter;
    TextView TextNoFound;
    LinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_add_group_partcipants);
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager= new LinearLayoutManager(this);
        rView.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        TextNoFound= (TextView) findViewById(R.id.TextNoFound);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Trackings");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs after both rView and TextNoFound are looked up, because it toggles their
        // visibility.
        DisplayTracking();
    }

    /**
     * Queries the database again and builds a fresh adapter each time, so calling it after a
     * delete is enough to show the current rows. A zero-size result hides the list and shows the
     * no_tracking_history text.
     */
    private void DisplayTracking(){
        snapshots = AliasDB.getInstance(this)
                .getAllTrackingSnapshots();
        if(snapshots.size()>0){
            rView.setVisibility(View.VISIBLE);
            TextNoFound.setVisibility(View.GONE);
            adapter = new AliasTrackingSnapshotAdapter(this,snapshots,this);
            rView.setAdapter(adapter);
        } else {
            rView.setVisibility(View.GONE);
            TextNoFound.setVisibility(View.VISIBLE);
            TextNoFound.setText(getResources().getString(R.string.no_tracking_history));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                // The dialog is offered only when there is something to delete.
                if(snapshots.size()>0) {
                    // A null snapshot means "delete all" to DeleteTrackingHistory.
                    DeleteTrackingHistory(null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void OnClickListener(Snapshots snapshot) {
        Intent next=new Intent(AliasShowTrackings.this,AliasSnapshotDetail.class);
        // The detail screen reads these values back from the Intent extras set by this helper.
        CommonMethods.TrackingSnapShotAdapter(next,snapshot.getId(),snapshot.getUsername(),
                snapshot.getDatetime(),snapshot.getEnd_date(),snapshot.getData(),"",false);
        startActivity(next);
    }
    @Override
    public void OnClickLongListener(Snapshots snapshot) {
        // A long press deletes only this one snapshot, by its id.
        DeleteTrackingHistory(snapshot);
    }
    private void DeleteTrackingHistory(final Snapshots snapshot){
        final AliasDB db = AliasDB.getInstance(this);
        final Dialog deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView cancelView = (TextView) deleteDialog.findViewById(R.id.TextCancelItem);
        final TextView deleteView= (TextView) deleteDialog.findViewById(R.id.TextDeleteItem);
        String delete= getResources().getString(R.string.delete);
        // The confirm button reads "delete all" for a null snapshot and "delete" for a single one.
        deleteView.setText((snapshot==null)?getResources().getString(R.string.delete_all):delete);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Both branches then reload through DisplayTracking, so
                // the list or the empty message matches the database.
                deleteDialog.dismiss();
                if (snapshot==null){
                    db.deleteAllTrackingSnapShot();
                    DisplayTracking();
                } else {
                    db.deleteTrackingSnapShot(snapshot.getId());
                    DisplayTracking();
                }
            }
        });
        deleteDialog.show();
    }
}
