/*
 * Opens the store listing, a developer page or a more-apps page, and a share chooser aimed at
 * selected apps. Store links first try the market: scheme and, when no activity handles it, retry
 * with the store's web address; a failure on the retry is swallowed. The more-apps path is read
 * from the MORE_APPS_INFO preference that saveMoreAppsInfo writes. Every intent is started with
 * FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can launch it.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * info is a store path fragment that openMoreApps appends after the scheme prefix, for example
     * "developer?id=X".
     */
    public static void saveMoreAppsInfo(Context context, String info) {
        SharedPreference.setString(context, "MORE_APPS_INFO", info);
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            String marketUrl = "market://details?id=com.calrevia.accurate.weather.forecast.radar";
            intent.setData(Uri.parse(marketUrl));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            try {
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.calrevia.accurate.weather.forecast.radar";
                intent.setData(Uri.parse(playStoreLink));
                context.startActivity(intent);
            } catch (Exception e2) {
                // do nothing
            }
        }
    }

    public static void openMoreApps(Context context) {
        String link = SharedPreference.getString(context, "MORE_APPS_INFO", "");
        // An empty stored value falls back to a fixed developer path.
        if (link.isEmpty()) {
            link = "developer?id=Sample+Apps";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + link));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + link));
                context.startActivity(intent);
            } catch (Exception e2) {
                // do nothing
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                context.startActivity(intent);
            } catch (Exception e2) {
                // do nothing
            }
        }
    }

    public static void shareApp(Context context) {
        if (context != null) {
            List<Intent> targetedShareIntents = new ArrayList<>();
            // Name fragments matched against installed share targets; each fragment yields at most
            // one intent.
            String cmp[] = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
            for (String cm : cmp) {
                Intent intent = createShareIntent(context, cm);
                if (intent != null) {
                    targetedShareIntents.add(intent);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                try {
                    // The first intent found becomes the chooser's base, and the rest are offered
                    // as extra initial entries. For example, three matches give one base plus two
                    // extras. With no matches, nothing is shown.
                    Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                    context.startActivity(chooser);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns an ACTION_SEND intent bound to the first activity whose lower-cased package or class
     * name contains compare, or null when none matches. Subject and text are set only on a match.
     */
    private static Intent createShareIntent(Context context, String compare) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // That single fragment queries with a wildcard MIME type while all the others query
        // text/plain, which changes which activities queryIntentActivities lists.
        if (compare.equals("gmail")) {
            share.setType("*/*");
        } else {
            share.setType("text/plain");
        }
        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(compare)
                        || info.activityInfo.name.toLowerCase().contains(compare)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.calrevia.accurate.weather.forecast.radar");
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (found) {
                return share;
            }
        }
        return null;
    }
}
