/*
 * A FrameLayout that watches every touch passing through it. When a finger lifts, it records the
 * uptime in the static now and reports that time to its host. The constructor requires the context
 * to be a Flasher and otherwise throws ClassCastException naming the context. Every event still
 * goes on to the children unchanged.
 */
package flasher.code;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    /**
     * Static, so it is shared by all instances; it holds the last lift time in milliseconds of
     * uptime.
     */
    public static long now;
    private static final long SCROLL_TIME = 1000L;
    public interface UpdateMapAfterUserInterection {
        public void onUpdateMapAfterUserInterection(long now);
    }

    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public TouchableWrapper(Context context) {
        super(context);
        try{
            updateMapAfterUserInterection = (Flasher) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() +" must implement UpdateMapAfterUserInterection");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the final finger lift triggers the callback; moves and downs pass through without
        // it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            now = SystemClock.uptimeMillis();
            updateMapAfterUserInterection.onUpdateMapAfterUserInterection(now);
        }
        // Always forwards the event, so the wrapped view still receives every gesture.
        return super.dispatchTouchEvent(event);
    }
}
