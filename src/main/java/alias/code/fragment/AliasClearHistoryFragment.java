/*
 * Shows the chat history options with two entries. One pushes AliasContactEmailFragment onto the
 * back stack; the other asks for confirmation and then deletes every chat through
 * AliasDB.deleteAllChats. The home button pops the back stack.
 */
package alias.code.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.calbenor.R;

import sql.AliasDB;

public class AliasClearHistoryFragment extends Fragment{
    View view;
    TextView textEmailChat;
    TextView textChatClear;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.clear_history,container,false);
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Chat history");
        textEmailChat = (TextView)view.findViewById(R.id.textEmailChat);
        textChatClear = (TextView)view.findViewById(R.id.textChatClear);

        textEmailChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliasContactEmailFragment anyName=new AliasContactEmailFragment();
                // The email screen is added to the back stack, so back or home returns here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,anyName).
                        addToBackStack(null).commit();
            }
        });

        textChatClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AskOption builds a new dialog on every tap, so no dialog is kept between clicks.
                AskOption().show();
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private AlertDialog AskOption(){
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure you want to clear message in ALL Clear?")
                .setPositiveButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button touches the database, and nothing is refreshed
                        // from here after the delete.
                        AliasDB aliasDB = AliasDB.getInstance(getActivity());
                        aliasDB.deleteAllChats();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
}
