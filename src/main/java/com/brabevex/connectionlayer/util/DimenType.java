/*
 * Picks size buckets and name suffixes from the device's display density and screen size class.
 * Each constant carries a category icon size. getCategorySize returns one of those sizes from
 * densityDpi and the size class, getDimenType returns the bucket itself from the density scale,
 * and getSize returns a text label. The formatAvatar overloads append a size from 64 to 512 to a
 * prefix, and nothing here keeps state between calls.
 */
package com.brabevex.connectionlayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

public enum DimenType {

    /**
     * LDPI and MDPI share 71, so the small-screen fallback and a medium-density normal screen get
     * the same size.
     */
    LDPI(71), MDPI(71), HDPI(95), XHDPI(160), XXHDPI(213), XXXHDPI(237);

    private int catIconSize;

    DimenType(int catIconSize){
        this.catIconSize = catIconSize;
    }

    public static int getCategorySize(Context context){

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Masking screenLayout keeps only the size-class bits and drops other flags packed into
        // it, such as layout direction.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // Normal screens use inclusive thresholds: densityDpi 160 gives MDPI (71), 320
                // gives XHDPI (160), and anything above 480 gives XXXHDPI (237).
                if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM){
                    return MDPI.catIconSize;
                }else if (densityDpi <= DisplayMetrics.DENSITY_HIGH){
                    return HDPI.catIconSize;
                }else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH){
                    return XHDPI.catIconSize;
                }else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH){
                    return  XXHDPI.catIconSize;
                }else{
                    return XXXHDPI.catIconSize;
                }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return XHDPI.catIconSize;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // Large screens use strict thresholds and land one bucket higher: densityDpi 160
                // gives XHDPI (160), and 240 gives XXHDPI (213).
                if (densityDpi < DisplayMetrics.DENSITY_MEDIUM){
                    return HDPI.catIconSize;
                }else if (densityDpi < DisplayMetrics.DENSITY_HIGH){
                    return XHDPI.catIconSize;
                }else if (densityDpi < DisplayMetrics.DENSITY_XXHIGH){
                    return XXHDPI.catIconSize;
                }else{
                    return XXXHDPI.catIconSize;
                }

        }

        // Small and undefined size classes fall out of the switch and get LDPI's 71.
        return LDPI.catIconSize;
    }

    public static DimenType getDimenType(Context context){
        DimenType type;
        float density = context.getResources().getDisplayMetrics().density;
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size class can lift the result: any xlarge screen is XXXHDPI, and a large screen
        // below density 3.0 is XHDPI, even at density 1.0.
        if (density >= 4.0 || size == Configuration.SCREENLAYOUT_SIZE_XLARGE){
            type = XXXHDPI;
        } else if (density >= 3.0){
            type = XXHDPI;
        } else if (density >= 2.0 || size == Configuration.SCREENLAYOUT_SIZE_LARGE){
            type = XHDPI;
        } else if (density >= 1.5){
            type = HDPI;
        } else if (density >= 1.0){
            type = MDPI;
        } else{
            type = LDPI;
        }

        return type;
    }

    public static float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }

    public static String formatAvatar(String flag, View view){
        int size = Math.max(view.getWidth(), view.getHeight());
        // Rounds up with strict comparisons: a 100-pixel view gives flag plus "_128", and exactly
        // 128 gives "_256". A view not yet laid out measures 0 and gets "_64".
        if (size < 64){
            return flag + "_" + 64;
        } else if (size < 128){
            return flag + "_" + 128;
        }else if (size < 256){
            return flag + "_" + 256;
        }else{
            return flag + "_" + 512;
        }
    }

    public static String formatAvatar(String flag, int size){
        if (size < 64){
            return flag + "_" + 64;
        } else if (size < 128){
            return flag + "_" + 128;
        }else if (size < 256){
            return flag + "_" + 256;
        }else {
            return flag + "_" + 512;
        }
    }

    public static String getSize(Context context){

        float density = context.getResources().getDisplayMetrics().density;

        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // The labels do not follow the enum names: density 3.0 gives "xxxhdpi" on any screen, and
        // density 1.0 falls through to "xhdpi".
        if ((density >= 4.0) && (size == Configuration.SCREENLAYOUT_SIZE_XLARGE || size == Configuration.SCREENLAYOUT_SIZE_LARGE)){
            return  "xlarge";
        } else if (density >= 3.0){
            return "xxxhdpi";
        } else if (density >= 2.0 && (size == Configuration.SCREENLAYOUT_SIZE_LARGE)){
            return "large";
        } else {
            return "xhdpi";
        }
    }
}
