/*
 * A FrameLayout that sets the static should_focus flags of ChatWindow and GroupChatWindow to true
 * on every touch, then dispatches the touch normally.
 */
package util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import net.calbenor.ChatWindow;
import net.calbenor.GroupChatWindow;

public class TouchableWrapper extends FrameLayout {

	public TouchableWrapper(Context context) {
		super(context);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		ChatWindow.should_focus = true;
		GroupChatWindow.should_focus = true;
		return super.dispatchTouchEvent(event);
	}
}
