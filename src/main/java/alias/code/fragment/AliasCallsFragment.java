/*
 * Shows the stored call history as a vertical list of time-grouped entries and lets the user open,
 * call back or delete them. onResume, both delete paths and the refresh callbacks all lead into
 * GetCallsHistory. GetCallsHistory reloads every call from AliasDB, rebuilds the calls field and
 * sets a new AliasCallsAdapter on the RecyclerView. The fragment registers itself with APPListener
 * as the ICallsPermission listener in onCreate and removes that registration in onDestroy.
 */
package alias.code.fragment;

import alias.code.Adapter.AliasCallsAdapter;
import alias.code.activity.AliasCallsDetailActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import interfaces.ICallsPermission;
import interfaces.IHomeRefreshItem;

import java.util.ArrayList;

import model.Calls;

import net.calbenor.APPListener;
import net.calbenor.MainPermissionActivity;
import net.calbenor.R;

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;

public class AliasCallsFragment extends Fragment implements ICallsPermission, IHomeRefreshItem {

    RecyclerView rView;
    public AliasCallsAdapter callAdapter;
    View view;
    /**
     * Holds the group heads shown by the adapter. GetCallsHistory replaces it with a new list on
     * each reload, and onOptionsItemSelected reads its size to decide whether delete-all is
     * offered.
     */
    ArrayList<Calls> calls = new ArrayList<>();
    LinearLayout llNoFound;
    TextView TextNoFound;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        APPListener.getInstance().SetICallsPermissionListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chat_frag, container, false);
        llNoFound = (LinearLayout) view.findViewById(R.id.llNoFound);
        TextNoFound = (TextView) view.findViewById(R.id.TextNoFound);
        rView = (RecyclerView) view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rView.setHasFixedSize(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list match the database each time the fragment comes
        // back to the foreground.
        GetCallsHistory();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APPListener.getInstance().RemoveICallsPermissionRefreshListener(this);
    }

    private void GetCallsHistory() {

        AliasDB aliasDB = AliasDB.getInstance(getActivity());
        // A fresh list on each load means heads from an earlier load never pile up.
        calls = new ArrayList<>();
        ArrayList<Calls> calllst = aliasDB.getAllCalls();

        if (calllst.size() > 0) {
            llNoFound.setVisibility(View.GONE);
            // pick the first call of each time group
            for (int i = 0; i < calllst.size(); i++) {
                // The first call always starts a group.
                if (i == 0) {
                    calllst.get(i).getCalls().add(calllst.get(i));
                    calls.add(calllst.get(i));
                } else {
                    // A later call starts a new group only when CallGroupByTime, in its true mode,
                    // reports that it does not belong with the call just before it. For example,
                    // with A, B, C where (A,B) is grouped and (B,C) is not, the heads are A and C.
                    if (!CommonMethods.CallGroupByTime(calllst.get(i - 1), calllst.get(i), true)) {
                        calls.add(calllst.get(i));
                    }
                }
            }

            // attach the calls belonging to each group
            for (Calls calls1 : calls) {
                ArrayList<Calls> cList = new ArrayList<>();
                for (Calls calls2 : calllst) {
                    if (CommonMethods.CallGroupByTime(calls1, calls2, false))
                        cList.add(calls2);
                }
                // This makes sure each head carries at least one call, itself, when the check
                // matched nothing.
                if (cList.size() == 0)
                    cList.add(calls1);
                calls1.setCalls(cList);
                // Removing the gathered calls from calllst stops a later head from gathering them
                // again. In the example, calls taken by A are already gone when C is checked.
                if (cList.size() > 0)
                    calllst.removeAll(cList);
            }

            callAdapter = new AliasCallsAdapter(getActivity(), this, calls);
            rView.setAdapter(callAdapter);

        } else {
            // The adapter is still replaced, now with the empty list, so rows from an earlier load
            // disappear, for example after delete-all.
            callAdapter = new AliasCallsAdapter(getActivity(), this, calls);
            rView.setAdapter(callAdapter);
            llNoFound.setVisibility(View.VISIBLE);

            SpannableStringBuilder longMessageString = new SpannableStringBuilder();
            // SpannableStringBuilder.append(text, span, flags) exists only from API 21. Older
            // devices append a plain space instead and then put the icon span over that last
            // character.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                longMessageString.append("To start calling contacts who have CalbeNor, tab").append(" ").append(" ", new ImageSpan
                        (getActivity(), R.drawable.fab_call_grey), 0).append(" ").append("at the bottom of your screen");
            else {
                longMessageString.append("To start calling contacts who have CalbeNor, tab").append(" ");
                longMessageString.setSpan(new ImageSpan
                        (getActivity(), R.drawable.fab_call_grey), longMessageString.length() - 1, longMessageString.length(), 0);
                longMessageString.append(" ").append("at the bottom of your screen");
            }
            TextNoFound.setText(longMessageString);
        }
        // By now calllst has had its grouped calls removed, so this logs how many were left over,
        // not the total loaded.
        Logs.d("calls", "::" + calllst.size());
    }

    /**
     * Position codes: 0 opens the detail screen, 1 starts an audio call, 2 starts a video call.
     * Other values do nothing. Calls go through MainPermissionActivity.instance().
     */
    @Override
    public void onCallItemSelect(int position, Calls call) {
        if (position == 0) {
            Intent intent = new Intent(getActivity(), AliasCallsDetailActivity.class);
            intent.putExtra("calls", call);
            startActivity(intent);
        } else if (position == 1)
            MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExistsAlias(call.getUserName(), getActivity()), call.getUserName(), 1);
        else if (position == 2)
            MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExistsAlias(call.getUserName(), getActivity()), call.getUserName(), 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already added by the host or other fragments, so only
        // menu_history items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Passing null selects delete-all mode in DeleteCallsHistory. The size check keeps
                // the dialog from opening when nothing is listed.
                if(calls.size()>0)
                    DeleteCallsHistory(null);
                break;
            case android.R.id.home:
                // Home closes the whole host activity rather than popping a fragment.
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Confirms and performs a deletion. A null call deletes every call; any other value deletes
     * only the row with that call's id. Either way the list is reloaded after the delete, while
     * cancel only dismisses the dialog.
     */
    private void DeleteCallsHistory(final Calls call) {

        final AliasDB db = AliasDB.getInstance(getActivity());

        final Dialog deletedialog = new Dialog(getActivity());
        deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deletedialog.setContentView(R.layout.delete_hisotry_dialog);
        deletedialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView cancel = (TextView) deletedialog.findViewById(R.id.TextCancelItem);
        TextView delete = (TextView) deletedialog.findViewById(R.id.TextDeleteItem);

        String Text;
        Text = getResources().getString(R.string.delete);

        // The button label switches to delete_all so the dialog shows which mode it is in.
        if(call == null)
            Text = getResources().getString(R.string.delete_all);
        delete.setText(Text);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletedialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletedialog.dismiss();
                if (call == null) {
                    db.deleteAllCalls();
                    GetCallsHistory();
                } else {
                    db.deletecalls(call.getId());
                    GetCallsHistory();
                }
            }
        });
        deletedialog.show();
    }

    @Override
    public void OnRefreshListener() {
        GetCallsHistory();
    }

    @Override
    public void LongClickItemSelect(Calls call) {
        // A long press opens the single-call delete dialog for the call it receives.
        DeleteCallsHistory(call);
    }

    @Override
    public void OnRefreshListener(Calls call) {

    }

    @Override
    public void OnRefreshListener(boolean isHistoryAvailable) {
        // This only toggles the empty-state placeholder; the list itself is not reloaded here.
        if (isHistoryAvailable)
            llNoFound.setVisibility(View.GONE);
        else
            llNoFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnUpdateRefreshCalls() {
        // Reloads the whole list from the database, the same as onResume.
        GetCallsHistory();
    }

    @Override
    public void OnUpdateRefreshChat() {

    }

    @Override
    public void OnUpdateRefreshItem() {

    }
}
