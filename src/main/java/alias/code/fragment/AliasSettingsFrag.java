/*
 * Lists the alias settings sections in a vertical RecyclerView and opens one when its row is
 * tapped. A GestureDetector decides what counts as a tap, and the item touch listener maps row
 * position 0 to chat and call settings, 1 to notification settings and 2 to privacy settings. Each
 * section replaces the FrameLayout content and is added to the back stack, so Back returns here.
 */
package alias.code.fragment;

import alias.code.Adapter.AliasSettingsAdapter;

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

/**
 * Alias Setting fragment to ViewSettings
 * Class display the different settings
 * Audio and Video Call options
 * Notification and Alert option
 * Privacy option
 */
public class AliasSettingsFrag extends Fragment {

    View view;
    RecyclerView rView;
    AliasSettingsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.settings_frag,container,false);
        setHasOptionsMenu(true);
        rView=(RecyclerView)view.findViewById(R.id.recycler_view);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Settings");
        adapter=new AliasSettingsAdapter(getActivity());
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        rView.setLayoutManager(linearLayoutManager);
        rView.setAdapter(adapter);
        // Only onSingleTapUp returns true, so onTouchEvent reports true only when a tap is
        // released; scrolls and flings return false and reach the list as usual.
        GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        rView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child=rv.findChildViewUnder(e.getX(),e.getY());
                // When a tap is released over a row, that row is opened; otherwise the event is
                // passed on so scrolling still works.
                if(child!=null && mGestureDetector.onTouchEvent(e)){
                    int postion=rv.getChildPosition(child);

                    // A row past position 2 opens nothing, but the tap is still consumed because
                    // true is returned below.
                    switch (postion){
                        case 0:
                            Fragment fragment=new AliasChatandCallsSettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout, fragment)
                                    .addToBackStack(null).commit();
                            break;
                        case 1:
                            Fragment fragment1=new AliasNotificationSettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout, fragment1)
                                    .addToBackStack(null).commit();
                            break;
                        case 2:
                            Fragment fragment2=new AliasPrivacySettings();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.FrameLayout, fragment2)
                                    .addToBackStack(null).commit();
                            break;
                    }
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
    /**
     * Handle toolbar buttons action
     * */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home closes the whole activity instead of popping back.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
