/*
 * Lists call history read from the local DB in a RecyclerView, or shows a "no calls" message with
 * an inline icon when the list is empty. On first view creation it registers with the APPListener
 * singleton for refresh and call-item callbacks, and it unregisters in onDestroy. Each refresh
 * either reloads the whole list with DB.getAllCalls or appends one call, then GetCallsHistory
 * builds a new adapter over the list. Item taps open details or start audio/video calls through
 * HomeActivity. A long press opens a delete dialog for one entry, or for all entries when the call
 * is null.
 */
package fragments;

import adapter.CallsAdapter;

import android.app.Dialog;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import interfaces.ICallsPermission;
import interfaces.IHomeRefreshItem;

import java.util.ArrayList;

import model.Calls;

import net.calbenor.APPListener;
import net.calbenor.CallsDetailActivity;
import net.calbenor.HomeActivity;
import net.calbenor.R;

import sql.DB;

import util.CommonMethods;

public class CallsFragment extends Fragment implements ICallsPermission, IHomeRefreshItem {

    TextView TextNoFound;
    Context context;
    /**
     * Static and public, so other code reads whichever adapter GetCallsHistory built last. It is
     * replaced on every refresh.
     */
    public static CallsAdapter callAdapter;
    View view;
    RecyclerView rView;
    LinearLayoutManager linearLayoutManager;
    LinearLayout llNoFound;
    /**
     * Backing list handed to each new adapter. Reloads replace the reference and edits change it
     * in place.
     */
    ArrayList<Calls> calls = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so when the fragment's view is recreated it is
        // reused, and registration and the first load run only once.
        if (view == null) {
            view = inflater.inflate(R.layout.chat_frag, container, false);
            APPListener.getInstance().SetIHomeRefreshItemListener(this);
            APPListener.getInstance().SetICallsPermissionListener(this);
            llNoFound = (LinearLayout) view.findViewById(R.id.llNoFound);
            TextNoFound = (TextView) view.findViewById(R.id.TextNoFound);
            rView = (RecyclerView) view.findViewById(R.id.recycler_view);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            rView.setHasFixedSize(true);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(linearLayoutManager);

            // Runs after view is assigned, so the view != null guard in OnUpdateRefreshItem passes
            // and the first load happens.
            OnUpdateRefreshItem();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APPListener.getInstance().RemoveICallsPermissionRefreshListener(this);
        APPListener.getInstance().RemoveIHomeRefreshItemListener(this);
    }

    /**
     * The cast means the host must be a HomeActivity. A fresh adapter is built in both branches,
     * so an emptied list also clears the rows on screen.
     */
    private void GetCallsHistory() {
        ((HomeActivity) getActivity()).CallTabIcons(getActivity());
        if (calls.size() > 0) {
            llNoFound.setVisibility(View.GONE);
            callAdapter = new CallsAdapter(getActivity(), this, calls);
            rView.setAdapter(callAdapter);

        } else {
            callAdapter = new CallsAdapter(getActivity(), this, calls);
            rView.setAdapter(callAdapter);
            llNoFound.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // SpannableStringBuilder.append(text, span, flags) exists only from API 21, so older
            // devices append the text first and then span its last character. For example, after
            // "...tab" + " " the span covers the range from length-1 to length, which is that
            // trailing space, and the icon is drawn in its place.
            if (Build.VERSION.SDK_INT >= 21) {
                builder.append("To start calling contacts who have CalbeNor, tab").append(" ").
                        append(" ", new ImageSpan(getActivity(), R.drawable.fab_call_grey),
                                0).append(" ").
                        append("at the bottom of your screen");
            } else {
                builder.append("To start calling contacts who have CalbeNor, tab").append(" ");
                builder.setSpan(new ImageSpan(getActivity(),
                                R.drawable.fab_call_grey),
                        builder.length() - 1,
                        builder.length(),
                        0);
                builder.append(" ").append("at the bottom of your screen");
            }

            TextNoFound.setText(builder);
        }
    }


    /**
     * viewId 0 opens details, 1 starts an audio call and 2 starts a video call. Any other value
     * does nothing. The parameter calls hides the list field of the same name.
     */
    @Override
    public void onCallItemSelect(int viewId, Calls calls) {
        switch (viewId) {
            case 0:
                Intent i = new Intent(getActivity(), CallsDetailActivity.class);
                i.putExtra("calls", calls);
                startActivity(i);
                break;
            case 1:
                ((HomeActivity)getActivity()).AudioCallBack(CommonMethods.contactExists(calls.getUserName(), getActivity()),calls.getUserName(),0);
                break;
            case 2:
                ((HomeActivity)getActivity()).VideoCallBack(CommonMethods.contactExists(calls.getUserName(), getActivity()),calls.getUserName(),0);
                break;
        }
    }

    /**
     * A null call means "delete all", and the button label switches between the delete and
     * delete_all strings to match.
     */
    private void DeleteCallsHistory(final Calls call) {
        final DB db = DB.getInstance(getActivity());
        final Dialog deleteDialog = new Dialog(getActivity());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_hisotry_dialog);

        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView TextCancelItem = (TextView) deleteDialog.findViewById(R.id.TextCancelItem);
        TextView TextDeleteItem = (TextView) deleteDialog.findViewById(R.id.TextDeleteItem);
        String delete = getResources().getString(R.string.delete);
        String cancel = getResources().getString(R.string.delete_all);
        TextDeleteItem.setText(call == null ? cancel : delete);

        TextCancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        TextDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first. Then the DB row(s) and the in-memory list are both
                // changed, and GetCallsHistory rebuilds the adapter so the screen matches the DB.
                deleteDialog.dismiss();
                if (call == null) {
                    db.deleteAllCalls();
                    calls.clear();
                    GetCallsHistory();
                } else {
                    db.deletecalls(call.getId());
                    DB.getInstance(getActivity());
                    // ArrayList.remove(Object) drops the first element equal to call. It does
                    // nothing if no element is equal.
                    calls.remove(call);
                    GetCallsHistory();
                }
            }
        });
        deleteDialog.show();
    }


    @Override
    public void OnRefreshListener() {
        DB db = DB.getInstance(getActivity());
        calls = db.getAllCalls();
        GetCallsHistory();
    }

    @Override
    public void OnRefreshListener(Calls call) {
        calls.add(call);
        GetCallsHistory();
    }

    @Override
    public void LongClickItemSelect(Calls call) {
        DeleteCallsHistory(call);
    }

    /**
     * Only toggles the empty-state panel. The adapter and the list stay as they are.
     */
    @Override
    public void OnRefreshListener(boolean b) {
        if (b) {
            llNoFound.setVisibility(View.GONE);
        } else {
            llNoFound.setVisibility(View.VISIBLE);
        }
    }

    public void OnPrivacySettings(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so a bundle without "privacyType" also
        // triggers a redraw. Any other value is ignored.
        if (bundle.getInt("privacyType") == 0) {
            GetCallsHistory();
        }
    }

    @Override
    public void OnUpdateRefreshItem() {
        // Does nothing until the view has been inflated, because GetCallsHistory uses the views
        // found in onCreateView.
        if (view != null) {
            DB db = DB.getInstance(getActivity());
            // Empties the list that the current adapter still holds before the field is pointed at
            // the fresh DB result.
            if (calls != null && calls.size() > 0) {
                calls.clear();
            }
            calls = db.getAllCalls();
            GetCallsHistory();

        }
    }

    @Override
    public void OnUpdateRefreshCalls() {
        if (calls != null && calls.size() > 0) {
            calls.clear();
        }
        DB db = DB.getInstance(getActivity());
        calls = db.getAllCalls();
        GetCallsHistory();
    }

    /**
     * Chat refreshes do not affect this list, so the callback is left empty.
     */
    @Override
    public void OnUpdateRefreshChat() {

    }


}
