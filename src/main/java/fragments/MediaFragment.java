/*
 * Shows the media found in chats with one user, taken from the "username" argument, as a
 * three-column grid, or a not-found text when there is none. The list comes from the host
 * TabularActivity. The view is inflated and filled only the first time, then kept in a field and
 * returned again on later calls.
 */
package fragments;

import adapter.MediaAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;
import net.calbenor.TabularActivity;

public class MediaFragment extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Chats> chatsArrayList;
    private RecyclerView.LayoutManager mLayoutManager;
    View view;
    TextView TextNoFound;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater LayoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Because the view is cached, the list is loaded and the adapter is bound once per
        // fragment instance; later calls skip the query.
        if (view == null) {
            view = LayoutInflater.inflate(R.layout.media_fragment, viewGroup, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            TextNoFound = (TextView) view.findViewById(R.id.TextNoFound);
            chatsArrayList = new ArrayList();
            // Needs arguments with a "username" string and a TabularActivity host, or this line
            // throws.
            chatsArrayList = ((TabularActivity) getActivity()).GetMediaArrayList(getActivity(), getArguments().getString("username"));


            if (chatsArrayList.size() > 0) {
                // A grid layout with span count 3, so each row holds three media items.
                mLayoutManager = new GridLayoutManager(getActivity(), 3); // (Context context, int spanCount)
                recyclerView.setLayoutManager(mLayoutManager);
                TextNoFound.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                MediaAdapter mediaAdapter = new MediaAdapter(getActivity(), chatsArrayList);
                recyclerView.setAdapter(mediaAdapter);

            } else {
                // On an empty list only the message stays visible; no layout manager or adapter is
                // attached.
                TextNoFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
