/*
 * Static helpers that read device facts from the platform Build fields, the display metrics and a
 * GL renderer string. Screen width and height are returned as the longer and shorter side,
 * whatever the current orientation. getCpuClass prefers the ARMv7 signature when either reported
 * ABI carries it. hasCrappyCpu and hasCrappyGpu compare those results, ignoring case, against
 * small fixed lists.
 */
package com.evsavex.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceInfo {
    private static final String ARM7_SIGNATURE = "armeabi-v7a";
    private static final String[] CRAPPY_CPUS = {"armeabi"};
    private static final String[] CRAPPY_GPUS = {"Adreno 200"};

    /**
     * Returns the larger display dimension, so a 720x1280 portrait display gives 1280.
     */
    public static final int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * Returns the smaller display dimension, so the same 720x1280 display gives 720.
     */
    public static final int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
    }

    public static final String getCpuClass() {
        String primaryCpu = Build.CPU_ABI;
        String secondaryCpu = Build.CPU_ABI2;
        // When CPU_ABI2 is null the primary ABI is returned unchanged; otherwise armeabi-v7a wins
        // if either ABI matches it, so primary "armeabi" with secondary "armeabi-v7a" yields
        // "armeabi-v7a".
        return null == secondaryCpu ? primaryCpu : (primaryCpu.equalsIgnoreCase(ARM7_SIGNATURE) || secondaryCpu.equalsIgnoreCase(ARM7_SIGNATURE)) ? ARM7_SIGNATURE : primaryCpu;
    }

    /**
     * glGetString needs the given GL context to be current on the calling thread.
     */
    public static final String getGpuClass(GL10 gl) {
        return gl.glGetString(GL10.GL_RENDERER);
    }

    public static final String getBrand() {
        return Build.BRAND;
    }

    public static final String getDevice() {
        return Build.DEVICE;
    }

    public static final int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static final boolean hasCrappyCpu() {
        // The list is checked against the resolved class, so a device that reports both armeabi
        // and armeabi-v7a is not flagged.
        String cpuClass = getCpuClass();
        for (String crappy : CRAPPY_CPUS) {
            if (crappy.equalsIgnoreCase(cpuClass)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean hasCrappyGpu(GL10 gl) {
        String gpuClass = getGpuClass(gl);
        for (String crappy : CRAPPY_GPUS) {
            // equalsIgnoreCase returns false for a null argument, so a null renderer string is
            // never flagged.
            if (crappy.equalsIgnoreCase(gpuClass)) {
                return true;
            }
        }
        return false;
    }
}
