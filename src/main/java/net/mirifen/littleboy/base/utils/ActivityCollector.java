package net.mirifen.littleboy.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The web screens in the order they were opened, so a page can go back several of them at once.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the last n screens added (all of them when fewer are open).
     */
    public static void finishMult(int n) {
        for (int i = 0; i < n && !activities.isEmpty(); i++) {
            Activity activity = activities.remove(activities.size() - 1);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
