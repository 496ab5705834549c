package normalmode.code.activity;

import adapter.ShowAlertAdapter;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;

import sql.DB;

/**
 * Lists the alerts AlertMe stored about contacts' movements; a tap (or long press) deletes one
 * after confirmation, the menu deletes all.
 */
public class ShowAlerts extends AppCompatActivity implements IHistoryItem {
    RecyclerView rView;
    TextView TextNoFound;
    ArrayList<Snapshots> alerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list layout as ShowSnapshots and ShowTrackings.
        setContentView(R.layout.add_group_partcipants);
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setLayoutManager(new LinearLayoutManager(this));
        TextNoFound = (TextView) findViewById(R.id.TextNoFound);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Alerts");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayAlerts();
    }

    private void DisplayAlerts() {
        alerts = DB.getInstance(this).getAll_Alert_Notifications();
        if (alerts.size() > 0) {
            rView.setVisibility(View.VISIBLE);
            TextNoFound.setVisibility(View.GONE);
            rView.setAdapter(new ShowAlertAdapter(this, alerts, this));
        } else {
            rView.setVisibility(View.GONE);
            TextNoFound.setVisibility(View.VISIBLE);
            TextNoFound.setText(getResources().getString(R.string.no_alerts_history));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                if (alerts.size() > 0) {
                    DeleteAlerts(null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickListener(Snapshots snapshots) {
        DeleteAlerts(snapshots);
    }

    @Override
    public void OnClickLongListener(Snapshots snapshots) {
        DeleteAlerts(snapshots);
    }

    /**
     * A null alert means delete all.
     */
    private void DeleteAlerts(final Snapshots alert) {
        final DB db = DB.getInstance(this);
        final Dialog deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView TextDeleteItem = (TextView) deleteDialog.findViewById(R.id.TextDeleteItem);
        TextDeleteItem.setText(getResources().getString(alert == null ? R.string.delete_all : R.string.delete));
        deleteDialog.findViewById(R.id.TextCancelItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        TextDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if (alert == null) {
                    db.deleteAllAlertNotifications();
                } else {
                    db.deleteAlertNotifications(alert.getId());
                }
                DisplayAlerts();
            }
        });
        deleteDialog.show();
    }
}
