/*
 * Describes an input configuration made of device names plus button and joystick lists, all
 * supplied by subclasses. Equality, hashing and the text form depend only on the device name set.
 */
package com.ixrilia.zc.hid.android;

import java.util.List;
import java.util.Set;

public abstract class HidEventConfigure {
    public abstract Set<String> getInputDeviceNameSet();
    public abstract List<HidButton> getButtonList();
    public abstract List<HidJoystick> getJoystickList();

    /**
     * The button and joystick lists are ignored, so configurations with equal name sets are equal
     * whatever their mappings, and two null sets are equal too. Instances of different subclasses
     * can compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof HidEventConfigure))
            return false;
        if (getInputDeviceNameSet() == null) {
            return ((HidEventConfigure) obj).getInputDeviceNameSet() == null;
        } else {
            return getInputDeviceNameSet().equals(
                    ((HidEventConfigure) obj).getInputDeviceNameSet());
        }
    }

    public int hashCode() {
        // A null set hashes to 0, consistent with equals treating null sets as equal.
        if (getInputDeviceNameSet() == null)
            return 0;
        else
            return getInputDeviceNameSet().hashCode();
    }

    public String toString() {
        if (getInputDeviceNameSet() == null) {
            return "Empty";
        } else {
            return getInputDeviceNameSet().toString();
        }
    }
}
