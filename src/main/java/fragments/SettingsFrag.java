/*
 * Shows the top-level settings menu as a vertical list and opens the chosen settings screen. Taps
 * are caught by a GestureDetector inside an item touch listener. Only a completed single tap makes
 * the detector return true; the row's position then picks the fragment, which is placed in the
 * activity's container with a back-stack entry. The home button closes the activity.
 */
package fragments;

import adapter.SettingsAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.calbenor.R;

public class SettingsFrag extends Fragment
{
    View view;
    RecyclerView rView;
    SettingsAdapter adapter;
    LinearLayoutManager lManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_frag,container,false);
        setHasOptionsMenu(true);
        rView = (RecyclerView)view.findViewById(R.id.recycler_view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Settings");
        adapter = new SettingsAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(manager);
        rView.setAdapter(adapter);
        // Every callback except onSingleTapUp returns false, so scrolls, flings and presses are
        // not treated as taps.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });
        rView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // A touch outside any row, or one that is not a tap, returns false and reaches the
                // list as usual.
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    // Row position picks the screen: 0 account, 1 chats and calls, 2
                    // notifications, 3 privacy. Any other position opens nothing.
                    switch (rv.getChildPosition(child)){
                        case 0:
                            AccountSettingsFragment f = new AccountSettingsFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout,f).addToBackStack(null).commit();
                            break;
                        case 1:
                            ChatandCallsSettings ch = new ChatandCallsSettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout,ch).addToBackStack(null).commit();
                            break;
                        case 2:
                            NotificationSettings ns = new NotificationSettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout,ns).addToBackStack(null).commit();
                            break;
                        case 3:
                            PrivacySettings ps = new PrivacySettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout,ps).addToBackStack(null).commit();
                            break;
                    }
                    // The tap is consumed for any row, even one with no screen.
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Back from this top-level menu closes the whole activity instead of popping a
                // fragment.
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
