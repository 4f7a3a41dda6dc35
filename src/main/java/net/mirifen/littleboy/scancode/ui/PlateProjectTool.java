/*
 * Process-wide static holder for a list of activities and one shared Camera; addActivityList
 * recreates the list if it has been set to null.
 */
package net.mirifen.littleboy.scancode.ui;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;

public class PlateProjectTool {
    public static ArrayList<Activity> platelist = new ArrayList<>();

    public static void addActivityList(Activity activity) {
        if (platelist == null)
            platelist = new ArrayList<>();
        platelist.add(activity);
    }

    public static Camera mCamera;
}
