/*
 * Routes Android key and generic motion events to a list of HID adapters supplied by a subclass.
 * Key events are first filtered down to system-flagged D-pad or gamepad button codes, whose bounds
 * are resolved by reflection when the class loads. Each passing down or up event, and every motion
 * event, is offered to every adapter while the list's lock is held. The event counts as consumed
 * if any adapter returns true. A single shared instance is created eagerly.
 */
package com.ixrilia.zc.hid.android;

import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.AndroidHidEventAdapterManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

public abstract class HidEventAdapterManager {

    /**
     * Range 1 covers the D-pad: up, down, left, right and center.
     */
    private static final int KEYCODE_RANGE1_BEGIN = KeyEvent.KEYCODE_DPAD_UP;
    private static final int KEYCODE_RANGE1_END = KeyEvent.KEYCODE_DPAD_CENTER;

    /**
     * Range 2 spans KEYCODE_BUTTON_A through KEYCODE_BUTTON_MODE, and range 3 spans
     * KEYCODE_BUTTON_1 through KEYCODE_BUTTON_16; looking them up by name leaves a bound of 0
     * instead of failing class loading when a constant cannot be read.
     */
    private static final int KEYCODE_BUTTON_A = getKeyEventKeyCode("KEYCODE_BUTTON_A");
    private static final int KEYCODE_BUTTON_MODE = getKeyEventKeyCode("KEYCODE_BUTTON_MODE");
    private static final int KEYCODE_BUTTON_1 = getKeyEventKeyCode("KEYCODE_BUTTON_1");
    private static final int KEYCODE_BUTTON_16 = getKeyEventKeyCode("KEYCODE_BUTTON_16");
    private static final int KEYCODE_RANGE2_BEGIN = KEYCODE_BUTTON_A;
    private static final int KEYCODE_RANGE2_END = KEYCODE_BUTTON_MODE;
    private static final int KEYCODE_RANGE3_BEGIN = KEYCODE_BUTTON_1;
    private static final int KEYCODE_RANGE3_END = KEYCODE_BUTTON_16;

    private static final boolean DEBUG_REFLECTION = false;
    private static final String TAG_REFLECTION = "DEBUG";

    // Looks up a KeyEvent key code by name; returns 0 where it is not available
    private static int getKeyEventKeyCode(String keycodeName) {
        int keycode = 0;
        // Below HONEYCOMB_MR1 no lookup is tried, so every bound read here stays 0 and ranges 2
        // and 3 collapse to 0..0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            try {
                Field field = KeyEvent.class.getField(keycodeName);
                keycode = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keycode;
    }

    /**
     * Static initializers run in textual order, so this instance is created after the key code
     * fields above already hold their values.
     */
    private static final HidEventAdapterManager singleton_ = new AndroidHidEventAdapterManagerImpl();

    public static HidEventAdapterManager getInstance() {
        return singleton_;
    }

    protected abstract List<IHidEventAdapter> getAdapters();

    private static boolean checkGamePadButtonEvent(KeyEvent evt) {
        // Events without FLAG_FROM_SYSTEM are rejected before the key code is even looked at.
        if ((evt.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) == 0) {
            return false;
        }
        int keycode = evt.getKeyCode();
        // The nonzero test keeps collapsed ranges from matching: if range 2 resolved to 0..0, key
        // code 0 would otherwise pass. With real codes, KEYCODE_DPAD_LEFT falls in range 1 and
        // KEYCODE_BUTTON_B in range 2.
        if (keycode != 0 &&
                (KEYCODE_RANGE1_BEGIN <= keycode && keycode <= KEYCODE_RANGE1_END
                ||
                KEYCODE_RANGE2_BEGIN <= keycode && keycode <= KEYCODE_RANGE2_END
                ||
                KEYCODE_RANGE3_BEGIN <= keycode && keycode <= KEYCODE_RANGE3_END)) {
            return true;
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent evt) {
        boolean consumed = false;
        // Filter the event by its type
        if (checkGamePadButtonEvent(evt)) {
            // Only down and up are dispatched; any other action falls out of the switch and
            // returns false.
            switch (evt.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                List<IHidEventAdapter> adapters = getAdapters();
                // The list's monitor is held for the whole loop, so code locking the same list
                // cannot change it mid-iteration; the size is read once at the start.
                synchronized (adapters) {
                    for (int i = 0, size = adapters.size(); i < size; i++) {
                        // Every adapter is called even after one has consumed the event, and the
                        // result is true if at least one returned true.
                        if (adapters.get(i).onKeyDown(evt.getKeyCode(), evt)) {
                            consumed = true;
                        }
                    }
                }
                return consumed;
                }
                case KeyEvent.ACTION_UP: {
                List<IHidEventAdapter> adapters = getAdapters();
                synchronized (adapters) {
                    for (int i = 0, size = adapters.size(); i < size; i++) {
                        if (adapters.get(i).onKeyUp(evt.getKeyCode(), evt)) {
                            consumed = true;
                        }
                    }
                }
                return consumed;
                }
            }
        }
        return false;
    }

    /**
     * Motion events get no filtering, so every adapter is offered every event.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent evt) {
        boolean consumed = false;
        List<IHidEventAdapter> adapters = getAdapters();
        synchronized (adapters) {
            for (int i = 0, size = adapters.size(); i < size; i++) {
                if (adapters.get(i).onGenericMotionEvent(evt)) {
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
