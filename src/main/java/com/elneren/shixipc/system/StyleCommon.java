/*
 * Holds the status bar colour, parsed once when the class loads.
 */
package com.elneren.shixipc.system;

import android.graphics.Color;

public class StyleCommon {
    /**
     * Status bar colour of every screen.
     */
    public static final int Color_All_Top_StatuBar_Bg = Color.parseColor("#1E88E5");
}
