package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import ism.game.guessthekanji.view.AboutScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class AboutTest extends AppTest {
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void aboutShowsTheVersionAndRateUsOpensTheStorePage() {
        start();
        selectMenu("About");
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());

        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class, about).setup().get();
        assertEquals("Version 1.2 (19)", text(screen.findViewById(R.id.txt_version)));
        TextView rate = screen.findViewById(R.id.txtview_rate_us);
        assertEquals("Enjoying the game? Rate us on Google Play.", text(rate));

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).checkActivities(true);
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        Uri market = Uri.parse("market://details?id=ism.game.guessthekanji");
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=ism.game.guessthekanji");
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), app("com.example.browser"));

        // The store app opens the market link; without one the web page opens.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), app("com.example.store"));
        rate.performClick();
        assertEquals(market, shadowOf(screen).getNextStartedActivity().getData());

        packages.removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, market), "com.example.store");
        rate.performClick();
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
    }
}
