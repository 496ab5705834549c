/*
 * Shows an editable status text, prefilled from the "status" argument, with an emoji picker, and
 * hands the edited text back to the fragment that opened it. On send it hides the soft keyboard,
 * calls the target fragment's onActivityResult with the target request code, RESULT_OK and the
 * text as the "status" extra, then pops the back stack. Cancel and the home action only pop the
 * back stack. The caller must supply arguments and a target fragment before send is used.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import net.calbenor.R;

import util.Logs;

public class AddStatusDialog extends Fragment {

    EmojiconEditText text;
    TextView cancel, send;
    EmojIconActions emojIcon;
    public ImageView emoji;
    View rootView;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the home/up item reaches onOptionsItemSelected below.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.add_status_dialog, container, false);
        text = (EmojiconEditText) view.findViewById(R.id.status);
        rootView = view.findViewById(R.id.root_view);

        // getArguments() must be non-null here, so the dialog cannot be shown without an arguments
        // bundle.
        text.setText(getArguments().getString("status"));
        // Puts the cursor after the last character, so typing extends the existing status instead
        // of inserting at the start.
        text.setSelection(text.getText().length());
        send = (TextView) view.findViewById(R.id.send);
        cancel = (TextView) view.findViewById(R.id.cancel);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard whether or not it is currently shown.
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                Intent i = new Intent();
                i.putExtra("status", text.getText().toString());
                // The result is delivered by calling the target directly, not through the
                // activity. getTargetFragment() returns null when no target was set, so send needs
                // setTargetFragment to have been called.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                // Popped only after the target has received the result, so the target sees the new
                // text before this screen goes away.
                getActivity().getSupportFragmentManager().popBackStack();


            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        emoji = (ImageView) view.findViewById(R.id.smiley);
        // Links the root view, the edit field and the smiley image so the image toggles the emoji
        // panel for this field. ShowEmojIcon must follow construction for that toggle to work.
        emojIcon = new EmojIconActions(getActivity(), rootView, text, emoji);
        emojIcon.ShowEmojIcon();
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Logs.e("Keyboard", "open");

            }

            @Override
            public void onKeyboardClose() {
                Logs.e("Keyboard", "close");
            }

        });
        return view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
