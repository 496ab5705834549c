/*
 * Lists the document messages for one user, named by the "username" argument and fetched from the
 * hosting TabularActivity. A non-empty list is shown in a RecyclerView through DocumentAdapter,
 * and an empty one shows the not-found text. The view is built once and kept in a field, so
 * returning from the back stack reuses it without reloading the list.
 */
package fragments;

import adapter.DocumentAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import model.Chats;

import net.calbenor.R;
import net.calbenor.TabularActivity;

public class DocumentFragment extends Fragment
{
    View view;
    ArrayList<Chats> chatsArrayList;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    TextView TextNoFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the inflated view is cached, later onCreateView calls return it as is and the
        // list is not fetched again.
        if(view == null)
        {
            view = inflater.inflate(R.layout.documents_fragment,container,false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            TextNoFound  = (TextView) view.findViewById(R.id.TextNoFound);
            chatsArrayList = new ArrayList<>();

            // Requires the host to be a TabularActivity and the arguments to include "username".
            // The list built on the previous line is replaced by this result.
            chatsArrayList =  ((TabularActivity)getActivity()).GetDocumentsArrayList(getActivity(),getArguments().getString("username"));

            // The layout manager and adapter are set only when there is something to show. In the
            // empty case the RecyclerView is hidden instead.
            if (chatsArrayList.size() > 0)
            {
                mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                TextNoFound.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                DocumentAdapter adapter = new DocumentAdapter(getActivity(), chatsArrayList);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                TextNoFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
        return view;
    }
}
