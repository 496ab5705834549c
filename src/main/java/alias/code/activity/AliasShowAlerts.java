package alias.code.activity;

import alias.code.Adapter.AliasShowAlertAdapter;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import interfaces.IHistoryItem;

import java.util.ArrayList;

import model.Snapshots;

import net.calbenor.R;

import sql.AliasDB;

/**
 * The alias alerts raised by service.AlertMe (an alias contact switched GPS on or off, reached a
 * place or came near), as stored in AliasDB's alert_not table. The alias alert notification opens
 * this screen. A tap or long press on a row offers to delete it; the menu deletes all.
 */
public class AliasShowAlerts extends AppCompatActivity implements IHistoryItem {
    RecyclerView rView;
    Toolbar toolbar;
    ArrayList<Snapshots> alerts;
    TextView TextNoFound;
    Dialog deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_add_group_partcipants);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setLayoutManager(new LinearLayoutManager(this));
        TextNoFound = (TextView) findViewById(R.id.TextNoFound);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.alias_alerts));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        DisplayAlerts();
    }

    /**
     * Reloads the stored alerts; an empty table shows the "no alerts" text instead of the list.
     */
    private void DisplayAlerts() {
        alerts = AliasDB.getInstance(this).getAll_Alert_Notifications();
        if (alerts.size() > 0) {
            rView.setVisibility(View.VISIBLE);
            TextNoFound.setVisibility(View.GONE);
            rView.setAdapter(new AliasShowAlertAdapter(this, alerts, this));
        } else {
            rView.setVisibility(View.GONE);
            TextNoFound.setVisibility(View.VISIBLE);
            TextNoFound.setText(getResources().getString(R.string.alias_no_alerts));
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
                    DeleteAlertHistory(null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnClickListener(Snapshots snapshot) {
        DeleteAlertHistory(snapshot);
    }

    @Override
    public void OnClickLongListener(Snapshots snapshot) {
        DeleteAlertHistory(snapshot);
    }

    /**
     * A null alert deletes them all. The list is reloaded after the delete. The adapter reports a
     * long press and the tap that follows it both as clicks, so an open dialog is not stacked.
     */
    private void DeleteAlertHistory(final Snapshots alert) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        final AliasDB db = AliasDB.getInstance(this);
        deleteDialog = new Dialog(this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView cancelView = (TextView) deleteDialog.findViewById(R.id.TextCancelItem);
        TextView deleteView = (TextView) deleteDialog.findViewById(R.id.TextDeleteItem);
        deleteView.setText((alert == null) ? getResources().getString(R.string.delete_all) : getResources().getString(R.string.delete));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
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
