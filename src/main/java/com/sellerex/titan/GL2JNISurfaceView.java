/*
 * Connects an Android SurfaceView to native game code. The surface lifecycle callbacks pass the
 * holder's Surface to GameApp's native entry points, and touch input is reduced to type, x, y and
 * id values sent to nOnTouchEvent. Each forward first checks GameApp.isNativeLibraryLoaded(), so
 * events that arrive before the library loads are dropped. The constructor registers the view as
 * its own holder callback, which is what makes the surface callbacks reach it.
 */
package com.sellerex.titan;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

public class GL2JNISurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "GL2JNIView";
    private static final int MULTITOUCH_MAX_TOUCHES = 10;
    /**
     * Starts out holding every slot index from 0 through 9, sized to MULTITOUCH_MAX_TOUCHES.
     */
    private final Set<Integer> freeIdx = new HashSet<>(MULTITOUCH_MAX_TOUCHES);
    /**
     * Holds the last holder passed to a surface callback and is null after surfaceDestroyed.
     */
    private SurfaceHolder mSurfaceHolder;

    public GL2JNISurfaceView(final Context context) {
        super(context);
        // Gives the view the stage resource id, so lookups by that id find this view.
        this.setId(R.id.stage);
        this.getHolder().addCallback(this);

        for (int i = 0; i < MULTITOUCH_MAX_TOUCHES; ++i) {
            this.freeIdx.add(i);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceCreated(mSurfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mSurfaceHolder = holder;
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceChanged(mSurfaceHolder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The field is cleared before the native call, so the destroy notification takes the
        // Surface from the holder argument instead.
        this.mSurfaceHolder = null;
        if (GameApp.isNativeLibraryLoaded()) {
            GameApp.nOnSurfaceDestroyed(holder.getSurface());
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // The mask test needs every bit of SOURCE_JOYSTICK to be set; only MOVE actions from such
        // sources are consumed here, and everything else goes to the default handler.
        if (((motionEvent.getSource() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK) && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            Log.v(TAG, "Joystick move !");

            // Historical joystick samples are consumed but not forwarded.
            final int historySize = motionEvent.getHistorySize();
            for (int i = 0; i < historySize; ++i) {
            }

            return true;
        }
        return super.onGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (!GameApp.isNativeLibraryLoaded()) {
            // Returning false before the library loads tells Android the touch was not consumed;
            // for an ACTION_DOWN this means the rest of that gesture is not delivered to this
            // view.
            return false;
        }

        TouchEvent event = new TouchEvent();

        final int actionIndex = motionEvent.getActionIndex();
        // getActionMasked strips the pointer-index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match the cases below; actionIndex names the pointer those events
        // refer to.
        final int action = motionEvent.getActionMasked();
        final int pointerId = motionEvent.getPointerId(actionIndex);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                // A cancel sets only the type, so x, y and id are sent as 0.
                event.type = TouchEvent.TYPE_CANCEL;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                event.type = TouchEvent.TYPE_DOWN;
                // The casts truncate toward zero, so an x of 123.7 is sent as 123.
                event.x = (int) motionEvent.getX(actionIndex);
                event.y = (int) motionEvent.getY(actionIndex);
                event.id = pointerId;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                event.type = TouchEvent.TYPE_UP;
                event.x = (int) motionEvent.getX(actionIndex);
                event.y = (int) motionEvent.getY(actionIndex);
                event.id = pointerId;
                break;
            // A MOVE batches every active pointer, so each pointer is sent at once as its own
            // event; with two fingers down this makes two nOnTouchEvent calls, with ids
            // getPointerId(0) and getPointerId(1).
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                    event = new TouchEvent();

                    event.type = TouchEvent.TYPE_MOVE;

                    event.id = motionEvent.getPointerId(i);
                    event.x = (int) motionEvent.getX(i);
                    event.y = (int) motionEvent.getY(i);
                    GameApp.nOnTouchEvent(event.type, event.x, event.y, event.id);
                    // Setting event to null keeps the shared send below from repeating the last
                    // pointer.
                    event = null;
                }
            }
            break;
        }


        // Sends the single event built by the cancel, down and up cases.
        if (event != null) {
            GameApp.nOnTouchEvent(event.type, event.x, event.y, event.id);
        }

        // Returns true for every action once the library is loaded, so this view keeps receiving
        // the whole gesture.
        return true;
    }

    /**
     * Pairs a slot index with a unique id through public mutable fields.
     */
    public static class TouchInfo {
        public TouchInfo(int idx, int uniqueId) {
            this.idx = idx;
            this.uniqueId = uniqueId;
        }

        public int idx;
        public int uniqueId;
    }

    /**
     * Mutable holder for one touch sample; the TYPE_ constants are the integer codes passed as the
     * first argument of nOnTouchEvent.
     */
    public static class TouchEvent {
        public static final int TYPE_DOWN = 0;
        public static final int TYPE_UP = 1;
        public static final int TYPE_MOVE = 2;
        public static final int TYPE_CANCEL = 3;

        public int type;
        public int x;
        public int y;
        public int id;
    }
}
