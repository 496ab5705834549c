/*
 * Shows the home-screen contact list and keeps it current from three sources: refresh calls
 * through APPListener, a ContactAsyncTask sync, and "xmpp" broadcasts that carry a user's status
 * or picture change. Full reloads go through UpdateContactAsync, which takes the list from
 * HomeActivity.StoreContactsFragment, builds a new adapter and updates the count header. The swipe
 * layout cannot be swiped here; it only shows a spinner while the sync task runs. The receiver and
 * listeners are registered when the view is first created and removed in onDestroy.
 */
package fragments;

import adapter.ContactAdapter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import backup.ContactAsyncTask;

import com.android.volley.VolleyError;

import interfaces.IAsyncTask;
import interfaces.IContactRefresh;
import interfaces.IHomeRefreshItem;

import java.util.ArrayList;

import model.ContactAccountItem;
import model.Contacts;

import net.calbenor.APPListener;
import net.calbenor.HomeActivity;
import net.calbenor.R;

import sql.DB;

import util.CommonMethods;
import util.HidingScrollListener;
import util.Logs;

public class ContactFragment extends Fragment implements IContactRefresh, IHomeRefreshItem, IAsyncTask {

    RecyclerView rView;
    /**
     * Static, so it is shared by every instance of this fragment; each reload replaces it with a
     * new adapter over the current list.
     */
    public static ContactAdapter contactAdapter;
    ArrayList<ContactAccountItem> contactAccountItemArrayList = new ArrayList<>();
    /**
     * List the adapter shows; reloads replace the whole object, so an adapter always holds the
     * list that was current when it was made.
     */
    public ArrayList<Contacts> contacts = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    View view;
    /**
     * Null until the first refresh request; OnRefreshListener replaces it once it has finished,
     * because an AsyncTask instance can only be executed once.
     */
    ContactAsyncTask contactAsyncTask;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView TotalView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only for the first view, so the receiver and listeners are registered once
        // per instance and match the single removal in onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.contact_frag, container, false);
            CommonMethods.RegisterReceiver(getActivity(), receiver, new IntentFilter("xmpp"));
            APPListener.getInstance().SetContactRefreshListener(this);
            APPListener.getInstance().SetIHomeRefreshItemListener(this);
            rView = (RecyclerView) view.findViewById(R.id.recycler_view);
            TotalView = (TextView) view.findViewById(R.id.TotalView);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // Swipe gestures are turned off; setRefreshing is still used to show and hide the
            // spinner during a sync.
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorPrimary, R.color.colorPrimary);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(linearLayoutManager);
            rView.setHasFixedSize(true);
            // INVISIBLE keeps the header's space in the layout, so its height can still be used
            // for the list offset.
            TotalViewVisibility(false);
            // Hiding on scroll slides the header and list up by the header height; showing slides
            // them back down.
            rView.addOnScrollListener(new HidingScrollListener() {
                @Override
                public void onHide() {
                    TotalViewHeaderScroll(false);
                }

                @Override
                public void onShow() {
                    TotalViewHeaderScroll(true);
                }
            });
            UpdateContactAsync();


        }
        return view;
    }


    /**
     * The matching contact is not modified; the whole adapter is notified so that row is drawn
     * again.
     */
    private void changePicMode(String username) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(username)
                    ) {
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every entry whose username matches gets the new status, so duplicate usernames are all
     * updated.
     */
    private void changeStatusMode(String username, String status) {


        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(username)
                    ) {
                contacts.get(i).setStatus(status);
            }
            contactAdapter.notifyDataSetChanged();
        }
    }


    private void TotalViewVisibility(boolean visi) {
        if (visi) {
            TotalView.setVisibility(View.VISIBLE);
        } else {
            TotalView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Showing puts the header back at 0 and pushes the list down by the header height so it sits
     * below it; hiding moves both up by that height, taking the header off the top. Showing
     * decelerates and hiding accelerates, both with factor 2.
     */
    public void TotalViewHeaderScroll(boolean show) {
        if (show) {

            TotalView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            rView.animate().translationY(TotalView.getHeight()).setInterpolator(new DecelerateInterpolator(2)).start();
        } else {
            TotalView.animate().translationY(-TotalView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            rView.animate().translationY(-TotalView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the main looper so the spinner check runs on the UI thread; the spinner is
        // turned on only when a sync is RUNNING and it is not already spinning.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contactAsyncTask != null && (contactAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });
    }

    @Override
    public void OnPreExecute() {

        // Same check as onResume: posting makes the view update run on the UI thread whichever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contactAsyncTask != null && (contactAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });

    }

    @Override
    public void OnPostErrorExecute(VolleyError errorExecute) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null && (mSwipeRefreshLayout.isRefreshing())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The snackbar lasts 120000 ms (two minutes). Retry goes through OnRefreshListener, which
        // starts a task only when the current one is PENDING or FINISHED.
        Snackbar.make(view, "Contacts refresh fail!", 120000).setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRefreshListener();
            }
        }).show();
    }

    @Override
    public void OnPostExecute(Object IsAddNewContact) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null && (mSwipeRefreshLayout.isRefreshing())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The result must be a non-null Boolean; any other object fails the cast and null fails
        // the unboxing.
        if ((Boolean) IsAddNewContact) {
            Toast.makeText(getActivity(), "Contact list updated successfully", Toast.LENGTH_LONG).show();
            UpdateContactAsync();
        } else {
            // When the sync reports nothing new, the database is still compared with the shown
            // list, and the list is reloaded only if their usernames differ.
            DB db = DB.getInstance(getActivity());

            ArrayList<Contacts> getAllContactsFromDB = db.getAllCotacts();
            if (CompareTwoArrayList(contacts, getAllContactsFromDB)) {
                Toast.makeText(getActivity(), "Contact list updated successfully", Toast.LENGTH_LONG).show();
                UpdateContactAsync();
            } else {
                Toast.makeText(getActivity(), "Your contact list has been updated", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Returns true when either side has a username missing from the other, compared
     * case-insensitively. The size check reads the field and the loops read the parameter; the
     * only caller passes the field, so both are the same list.
     */
    private boolean CompareTwoArrayList(ArrayList<Contacts> contacts, ArrayList<Contacts> getAllContactsFromDB) {

        // Shown list smaller than the database: look for database usernames missing from it.
        // Example: shown [a, b], database [a, b, c] gives 2 < 3, c is not found, so the result is
        // true.
        if (this.contacts.size() < getAllContactsFromDB.size()) {

            ArrayList<String> Contacts = new ArrayList<>();
            for (Contacts select : getAllContactsFromDB) {
                boolean match = false;

                for (Contacts userFromDB : contacts) {
                    if (select.getUsername().equalsIgnoreCase(userFromDB.getUsername())) {
                        match = true;
                    }
                }
                if (!match) {
                    Contacts.add(select.getUsername());
                }
            }
            if (Contacts.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {

            // Otherwise look for shown usernames missing from the database. Example: shown [a, b],
            // database [a, c] has equal sizes, b is missing, so true; shown [a, B], database [A,
            // b] finds every name, so false, and so do two empty lists.
            ArrayList<String> Contacts = new ArrayList<>();
            for (Contacts userFromDB : contacts) {
                boolean match = false;

                for (Contacts select : getAllContactsFromDB) {
                    if (select.getUsername().equalsIgnoreCase(userFromDB.getUsername())) {
                        match = true;
                    }
                }
                if (!match) {
                    Contacts.add(userFromDB.getUsername());
                }
            }
            if (Contacts.size() > 0) {
                return true;
            } else {
                return false;
            }

        }
    }

    @Override
    public void onProgressUpdate(int progress) {

        // Same spinner check as OnPreExecute, repeated on each progress report.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contactAsyncTask != null && (contactAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });
    }

    /**
     * This screen takes no action on chat or call refresh requests, nor on OnRefreshLayout.
     */
    @Override
    public void OnUpdateRefreshChat() {

    }

    @Override
    public void OnUpdateRefreshCalls() {

    }

    @Override
    public void OnUpdateRefreshItem() {
        // Reload only once the view exists and the fragment is attached, since UpdateContactAsync
        // uses rView and casts getActivity() to HomeActivity.
        if (view != null) {
            if (getActivity() != null) {
                UpdateContactAsync();
            }
        }
    }

    @Override
    public void OnRefreshLayout(boolean IsEnable) {

    }

    /**
     * Runs the reload as a task posted to the main thread. It stops the spinner, replaces the list
     * and adapter, and shows the header with the count only when the list is not empty.
     */
    void UpdateContactAsync() {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null && (mSwipeRefreshLayout.isRefreshing())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The host activity must be a HomeActivity, or this cast throws.
                ArrayList<Contacts> sort = ((HomeActivity) getActivity()).StoreContactsFragment(getActivity());
                if (contacts != null) {
                    // The old list is cleared before the field is pointed at the new one, so the
                    // earlier adapter no longer has any rows.
                    contacts.clear();
                } else {
                    contacts = new ArrayList<>();
                }
                contacts = sort;
                contactAdapter = new ContactAdapter(getActivity(), contacts);
                rView.setAdapter(contactAdapter);
                rView.animate().translationY(TotalView.getHeight()).setInterpolator(new DecelerateInterpolator(2)).start();
                if (contacts.size() > 0) {
                    TotalViewVisibility(true);
                    StringBuilder st = new StringBuilder();
                    st.append("Total Contact - ");
                    // With 5 contacts the header reads "Total Contact - " followed by whatever
                    // ConvertIntoTwoDigit returns for 5.
                    st.append(CommonMethods.ConvertIntoTwoDigit(contacts.size()));
                    TotalView.setText(st);
                } else {
                    TotalViewVisibility(false);
                }
                rView.animate().translationY(TotalView.getHeight()).setInterpolator(new DecelerateInterpolator(2)).start();

            }
        });
    }

    /**
     * Only extras with a "status" or "url" key are handled; any other "xmpp" broadcast is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("status") ||
                        bundle.containsKey("url")) {
                    new Receive(bundle).execute();
                }

            }
        }
    };

    /**
     * doInBackground does no work, so the task only moves the update into onPostExecute, which
     * runs on the UI thread.
     */
    class Receive extends AsyncTask<Void, Void, Void> {

        Bundle bundle;

        Receive(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }


        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When both keys are present, the status change is applied and the picture change is
            // not.
            if (bundle.containsKey("status")) {

                String user = bundle.getString("user");
                // "user" must hold an '@': "bob@host" becomes "bob". Without one, indexOf gives -1
                // and substring throws; a missing "user" key gives null and fails here.
                String username = user.substring(0, user.indexOf("@"));
                String status = bundle.getString("status");
                changeStatusMode(username, status);
            } else if (bundle.containsKey("url")) {
                String user = bundle.getString("user");
                String username = user.substring(0, user.indexOf("@"));
                changePicMode(username);
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations from the first onCreateView; a second onDestroy would find the
        // receiver already unregistered.
        getActivity().unregisterReceiver(receiver);
        APPListener.getInstance().RemoveContactRefreshListener(this);
        APPListener.getInstance().RemoveIHomeRefreshItemListener(this);
    }

    @Override
    public void OnRefreshListener() {
        // A task in the RUNNING state matches neither branch below, so a request during a sync is
        // ignored rather than starting a second one.
        if (contactAsyncTask == null) {
            contactAsyncTask = new ContactAsyncTask(getActivity(), this);

        }
        if (contactAsyncTask != null && contactAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            contactAsyncTask.execute();
        } else if (contactAsyncTask != null && contactAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            contactAsyncTask = new ContactAsyncTask(getActivity(), this);
            if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            contactAsyncTask.execute();
        }

    }

    public void OnPrivacySettings(Bundle extras) {
        // The list is read straight from the database here, not through
        // HomeActivity.StoreContactsFragment, and the count header is left as it was.
        contacts = DB.getInstance(getActivity()).getAllCotacts();
        // Privacy types 0 to 3 refresh the list. Any other value only reloads the field.
        if (extras.getInt("privacyType") == 0) {
            contactAdapter = new ContactAdapter(getActivity(), contacts);
            rView.setAdapter(contactAdapter);
        } else if (extras.getInt("privacyType") == 1) {
            contactAdapter = new ContactAdapter(getActivity(), contacts);
            rView.setAdapter(contactAdapter);
        } else if (extras.getInt("privacyType") == 2) {
            contactAdapter = new ContactAdapter(getActivity(), contacts);
            rView.setAdapter(contactAdapter);
        } else if (extras.getInt("privacyType") == 3) {
            contactAdapter = new ContactAdapter(getActivity(), contacts);
            rView.setAdapter(contactAdapter);
        }
    }


    /**
     * Inserts a raw contact row for each stored account item whose phone matches, ignoring case,
     * so two matching items give two rows.
     */
    void UpdateContacts(String phone) {

        for (ContactAccountItem cai : contactAccountItemArrayList) {
            if (cai.getPhone().equalsIgnoreCase(phone)) {
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.RawContacts.SOURCE_ID, cai.getId());
                // The row is tied to an account whose type is this app's package name and whose
                // name is the app_name string from the com.wang.avi resources.
                cv.put(ContactsContract.RawContacts.ACCOUNT_TYPE, getActivity().getPackageName());
                cv.put(ContactsContract.RawContacts.ACCOUNT_NAME, getActivity().getResources().getString(com.wang.avi.R.string.app_name));
                getActivity().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, cv);
                Logs.e("UpdateContact", "add contact: " + cai.getId() + "::" + cai.getPhone());
            }
        }
    }
}
