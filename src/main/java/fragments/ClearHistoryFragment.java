/*
 * Chat history screen with two actions. One opens ContactEmailFragment in the FrameLayout
 * container on the back stack. The other asks for confirmation and then deletes all chats through
 * DB.deleteAllChats. The screen sets the action bar title, and the home item pops the back stack.
 */
package fragments;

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

import sql.DB;

public class ClearHistoryFragment extends Fragment {
    TextView textEmailChat, textChatClear;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.clear_history, container, false);
        setHasOptionsMenu(true);

        // The cast assumes an AppCompatActivity host with a support action bar, otherwise setTitle
        // fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Chat history");
        textEmailChat = (TextView) view.findViewById(R.id.textEmailChat);
        textChatClear = (TextView) view.findViewById(R.id.textChatClear);

        textEmailChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactEmailFragment c = new ContactEmailFragment();
                // Added to the back stack so back returns to this history screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, c).addToBackStack(null).commit();

            }
        });
        textChatClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new confirmation dialog is built on each tap rather than reused.
                AskOption().show();
            }
        });


        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops this screen for the up/home item, then passes the item on to super.
                getActivity().getSupportFragmentManager().popBackStack();


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds, but does not show, the confirmation dialog. The caller calls show().
     */
    private AlertDialog AskOption() {
        AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure you want to clear message in ALL Clear?")
                .setPositiveButton("CLEAR",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Runs in the click handler on the main thread. The deletion
                                // finishes before the dialog is dismissed, and no list on this
                                // screen is refreshed afterwards.
                                DB db = DB.getInstance(getActivity());
                                db.deleteAllChats();
                                dialog.dismiss();


                            }

                        })

                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog and leaves all chats in place.
                                dialog.dismiss();
                            }
                        })


                .create();

        return myAlertDialog;

    }

}
