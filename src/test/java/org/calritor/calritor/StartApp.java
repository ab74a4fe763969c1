/*
 * Launches the app the way the launcher would, under Robolectric, against a local ApiStub server,
 * and prints what its screens show. The splash screen either shows its retry view, which is
 * printed and ends the run, or queues the next activity. In that case ThemeActivity is built from
 * that intent and, once its region list has rows, every row is printed. The server is stopped
 * whichever way the run ends.
 */
package org.calritor.calritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.calritor.calritor.stubs.ApiStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric against the web API stand-in, and prints
 * what its screens show. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        ApiStub api = new ApiStub();
        // Started before any activity is built, so every request the app makes from setup on
        // reaches this server.
        api.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            System.out.println("SplashActivity: " + (splash.findViewById(R.id.progressbar_layout).getVisibility() == View.VISIBLE ? "downloading..." : "done"));
            // Ends on whichever comes first. Peeking leaves the queued intent in place for
            // getNextStartedActivity below.
            Wait.until(() -> splash.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE
                    || shadowOf(app).peekNextStartedActivity() != null);
            if (splash.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE) {
                System.out.println("SplashActivity: " + ((TextView) splash.findViewById(R.id.error)).getText() + " [Réessayer]");
                return;
            }
            // Takes the queued intent off the queue, so ThemeActivity is built from exactly what
            // the splash screen sent.
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("SplashActivity opens " + next.getComponent().getShortClassName());
            ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
            ListView regions = theme.findViewById(R.id.region);
            // Region rows load after setup, so printing right away could show an empty list.
            Wait.until(() -> regions.getCount() > 0);
            System.out.println("ThemeActivity, pastor search: [" + ((TextView) theme.findViewById(R.id.pastor)).getHint() + "] [" + ((TextView) theme.findViewById(R.id.send)).getText() + "]");
            System.out.println("ThemeActivity, regions (" + regions.getCount() + "):");
            for (int i = 0; i < regions.getCount(); i++) {
                // A null convertView makes the adapter inflate a fresh row, because a ListView
                // that is never laid out has no child views to read.
                View row = regions.getAdapter().getView(i, null, regions);
                System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.president)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.contacts)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.email)).getText());
            }
        } finally {
            // Runs even when a wait times out, so port 443 is freed.
            api.stop();
        }
    }
}
