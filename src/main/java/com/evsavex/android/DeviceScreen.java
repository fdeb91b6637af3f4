/*
 * Builds one shared description of the screen from a Context and derives layout numbers from it.
 * The constructor fixes the landscape width and height and fits a 16:10 optimal play area inside
 * them. It then picks a PNG_RES_DIM row for bitmap assets and a BGZ_RES_DIM row for the background
 * resolution, and decides whether the screen counts as large. Getters scale view margins and sizes
 * by the ratio of the screen to the chosen PNG base size. They place two pads inside the optimal
 * area's borders, sized by the screen's ratio to the 600x400 absolute frame.
 */
package com.evsavex.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class DeviceScreen {
    /**
     * Reference frame for the absolute ratios that size the pads.
     */
    public static final int ABSOLUTE_HEIGHT = 400;
    public static final int ABSOLUTE_WIDTH = 600;
    public static final String APP_NAME = "AnotherWorld";
    /**
     * Each row is width,height of a background resolution, and every row is 16:10 (for example
     * 960/600 = 1.6); the row is chosen by screen height alone.
     */
    public static final int[][] BGZ_RES_DIM = {new int[]{320, 200}, new int[]{480, 300}, new int[]{768, 480}, new int[]{864, 540}, new int[]{960, 600}, new int[]{1152, 720}};
    public static final boolean DEBUG_MODE = false;
    /**
     * Build.DEVICE values that are always treated as large screens.
     */
    private static final String[] HACKY_DEVICES = {"GT-N7000", "GT-N7003", "GT-N7100", "GT-N7102", "GT-N7105", "GT-N7108"};
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static DeviceScreen instance = null;
    /**
     * MAX_W_IDX and MAX_H_IDX select the third and fourth columns of a PNG_RES_DIM row; RES_W_IDX
     * and RES_H_IDX select the first two.
     */
    private static final int MAX_H_IDX = 3;
    private static final int MAX_W_IDX = 2;
    /**
     * Each row is a base width and height followed by exclusive upper bounds on the screen width
     * and height; the last row's zero bounds are never read, because that row is taken
     * unconditionally.
     */
    public static final int[][] PNG_RES_DIM = {new int[]{480, 320, 800, 480}, new int[]{800, 480, 1024, 552}, new int[]{1024, 600, 1196, 720}, new int[]{1280, 752, 0, 0}};
    /**
     * Pad sizes in absolute-frame units, later multiplied by screenWidth / 600.
     */
    public static final int PAD1_SIZE = 140;
    public static final int PAD2_SIZE = 83;
    private static final int PAD_X_MARGIN = 6;
    private static final int PAD_Y_MARGIN = 8;
    private static final int RES_H_IDX = 1;
    private static final int RES_W_IDX = 0;
    private int bgzIdx;
    private boolean large;
    private int optimalHeight;
    private int optimalWidth;
    private int pngIdx;
    private int screenHeight;
    private int screenWidth;

    /**
     * Only the first caller's Context is read; later Contexts are ignored.
     */
    public static final DeviceScreen getInstance(Context ctx) {
        if (instance == null) {
            instance = new DeviceScreen(ctx);
        }
        return instance;
    }

    private DeviceScreen(Context ctx) {
        this.screenWidth = DeviceInfo.getScreenWidth(ctx);
        this.screenHeight = DeviceInfo.getScreenHeight(ctx);
        this.optimalHeight = this.screenHeight;
        // The height is kept unless a 16:10 width would overflow, in which case the width is
        // capped and the height becomes width * 0.625; a 1024x768 screen therefore gets 1024x640,
        // while 1280x720 keeps 1152x720.
        this.optimalWidth = (int) (this.optimalHeight * 1.6f);
        if (this.optimalWidth > this.screenWidth) {
            this.optimalWidth = this.screenWidth;
            this.optimalHeight = (int) (this.optimalWidth * 0.625f);
        }
        Log.d("AW", String.format("optimalWidth %d, optimalHeight %d", this.optimalWidth, this.optimalHeight));
        Log.d("AW", String.format("Device : %s", Build.MODEL));
        // The first row whose bounds exceed the screen in either direction wins. For 960x540, row
        // 0 fails (960 >= 800, 540 >= 480) and row 1 matches (960 < 1024), giving base 800x480;
        // 1280x720 passes rows 0-2 and falls to row 3.
        for (int i = 0; i < PNG_RES_DIM.length; i++) {
            if (i == PNG_RES_DIM.length - 1 || this.screenWidth < PNG_RES_DIM[i][MAX_W_IDX] || this.screenHeight < PNG_RES_DIM[i][MAX_H_IDX]) {
                this.pngIdx = i;
                break;
            }
        }
        for (int j = 0; j < BGZ_RES_DIM.length; j++) {
            // Picks the largest row whose height fits by looking at the next row; the last-index
            // test short-circuits before j + 1 could overflow. Height 600 stops at j = 4 (600 <
            // 720), giving 960x600; height 720 reaches the last row, 1152x720; anything under 300
            // keeps row 0.
            if (j == BGZ_RES_DIM.length - 1 || this.screenHeight < BGZ_RES_DIM[j + 1][RES_H_IDX]) {
                this.bgzIdx = j;
                break;
            }
        }
        int layout = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The platform size class decides first; a listed device then forces the value to true.
        this.large = layout == Configuration.SCREENLAYOUT_SIZE_LARGE || layout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (isHackyDeviceScreen()) {
            this.large = true;
        }
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final int getOptimalWidth() {
        return this.optimalWidth;
    }

    public final int getOptimalHeight() {
        return this.optimalHeight;
    }

    public final float getRelativeScreenWidthRatio() {
        // For a 960-wide screen on row 1 this is 960 / 800 = 1.2.
        return ((float) this.screenWidth) / PNG_RES_DIM[this.pngIdx][RES_W_IDX];
    }

    public final float getRelativeScreenHeightRatio() {
        return ((float) this.screenHeight) / PNG_RES_DIM[this.pngIdx][RES_H_IDX];
    }

    public final float getAbsoluteScreenWidthRatio() {
        return ((float) this.screenWidth) / ABSOLUTE_WIDTH;
    }

    public final float getAbsoluteScreenHeightRatio() {
        return ((float) this.screenHeight) / ABSOLUTE_HEIGHT;
    }

    public final int getResolution() {
        // The same base width appears as the wNNN_ prefix in getPNGPath.
        return PNG_RES_DIM[this.pngIdx][RES_W_IDX];
    }

    public final int getResourceWidth() {
        return BGZ_RES_DIM[this.bgzIdx][RES_W_IDX];
    }

    public final int getResourceHeight() {
        return BGZ_RES_DIM[this.bgzIdx][RES_H_IDX];
    }

    public final boolean isLarge() {
        return this.large;
    }

    public final String getPNGPath() {
        // Row 1 gives "com.evsavex.anotherworld:drawable/w800_"; callers append an asset name
        // before resolving it.
        return String.format("com.evsavex.anotherworld:drawable/w%d_", PNG_RES_DIM[this.pngIdx][RES_W_IDX]);
    }

    public final void setMargin(View view) {
        // The cast requires MarginLayoutParams and throws ClassCastException for other types; the
        // margins are scaled in place and truncated, so leftMargin 10 at ratio 1.2 becomes 12.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.rightMargin = (int) (getRelativeScreenWidthRatio() * params.rightMargin);
        params.leftMargin = (int) (getRelativeScreenWidthRatio() * params.leftMargin);
        params.bottomMargin = (int) (getRelativeScreenHeightRatio() * params.bottomMargin);
        params.topMargin = (int) (getRelativeScreenHeightRatio() * params.topMargin);
    }

    public final void setSize(View view, int[] size) {
        // The array holds one width,height pair per PNG row, so row 2 reads size[4] and size[5];
        // it needs at least 2 * (pngIdx + 1) entries.
        setSize(view, size[this.pngIdx * 2], size[(this.pngIdx * 2) + 1]);
    }

    public final void setSize(View view, int w, int h) {
        // Only the minimum size is set, scaled and truncated by the relative ratios.
        view.setMinimumWidth((int) (w * getRelativeScreenWidthRatio()));
        view.setMinimumHeight((int) (h * getRelativeScreenHeightRatio()));
    }

    public final int getBorderX1() {
        // The borders centre the optimal area: 1024x768 with a 1024x640 area gives X1 = 0, Y1 = 64
        // and Y2 = 704.
        return (this.screenWidth - this.optimalWidth) / 2;
    }

    public final int getBorderY1() {
        return (this.screenHeight - this.optimalHeight) / 2;
    }

    public final int getBorderX2() {
        return getBorderX1() + this.optimalWidth;
    }

    public final int getBorderY2() {
        return getBorderY1() + this.optimalHeight;
    }

    public final int getPad1Size() {
        // At width 1024 the ratio is about 1.7067, so pad1 is (int) 238.9 = 238 and pad2 is (int)
        // 141.7 = 141.
        return (int) (PAD1_SIZE * getAbsoluteScreenWidthRatio());
    }

    public final int getPad2Size() {
        return (int) (PAD2_SIZE * getAbsoluteScreenWidthRatio());
    }

    public final int getPad1X() {
        // Pad 1 sits at the bottom-left of the optimal area; on 1024x768 that is x = 6 and y = 704
        // - 8 - 238 = 458.
        return getBorderX1() + PAD_X_MARGIN;
    }

    public final int getPad1Y() {
        return (getBorderY2() - PAD_Y_MARGIN) - getPad1Size();
    }

    public final int getPad2X() {
        // Pad 2 sits at the bottom-right; on 1024x768 that is x = 1024 - 6 - 141 = 877.
        return (getBorderX2() - PAD_X_MARGIN) - getPad2Size();
    }

    public final int getPad2Y() {
        return (getBorderY2() - PAD_Y_MARGIN) - getPad2Size();
    }

    private final boolean isHackyDeviceScreen() {
        // Matches on Build.DEVICE, not on Build.MODEL.
        String device = DeviceInfo.getDevice();
        for (String hacky : HACKY_DEVICES) {
            if (hacky.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }
}
