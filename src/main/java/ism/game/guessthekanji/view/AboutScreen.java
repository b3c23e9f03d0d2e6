package ism.game.guessthekanji.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.services.AppContainer;

/**
 * Screen with the rate-us link and the version label.
 */
public class AboutScreen extends AppCompatActivity {
    /**
     * Opens the store page of an app in the market app, falling back to the
     * browser when no market app is found on the device.
     *
     * @param activity   Activity bound to the current ui
     * @param appPackage Package name for the app ( com.company.app )
     */
    public static void openStore(@NonNull Activity activity, @NonNull
            String appPackage) {
        // If the second startActivity also finds no handler, its ActivityNotFoundException is not
        // caught here and reaches the caller.
        try {
            // link to the market application
            activity.startActivity(buildStoreIntent("market://details", appPackage));
        } catch (ActivityNotFoundException marketNotFound) {
            // link to the play store in browser
            activity.startActivity(buildStoreIntent("https://play.google.com/store/apps/details", appPackage));
        }
    }

    /**
     * The rate label's text is HTML markup, so it goes through Html.fromHtml, and tapping it opens
     * this app's own store page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_screen);
        TextView txtRateLbl = findViewById(R.id.txtview_rate_us);
        txtRateLbl.setText(Html.fromHtml(getResources().getString(R.string.about_rate)));
        txtRateLbl.setOnClickListener((vw) -> openStore(this, getPackageName()));

        TextView txtVersion = findViewById(R.id.txt_version);
        // The version name and code are fixed values passed into the version_lbl format string,
        // not read from the package.
        txtVersion.setText(getResources().getString(R.string.version_lbl,
                "1.2", 19));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every onStart, so returning to this screen from the store counts as another
        // screen view.
        AppContainer.getInstance().getAnalytics().logScreenView(this, "about");
    }

    /**
     * Creates an intent configured to open, in the market app
     * or a valid web browser, the Google Play page for the specified app.
     *
     * @param uriScheme either {@code market://details} or {@code https://play.google.com/store/apps/details}
     * @param appPackage the package name for the app which should be opened.
     * @return A configured intent object.
     */
    private static @NonNull Intent buildStoreIntent(@NonNull String uriScheme,
                                           @NonNull String appPackage) {


        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", uriScheme, appPackage)));
        int flags;
        // NO_HISTORY keeps the store page off the back stack once the user leaves it.
        // MULTIPLE_TASK together with the document or reset flag keeps it apart from this app's
        // task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            } else {
                //noinspection deprecation
                flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            }
        } else {
            // The pre-11 branch sets the same two base flags, so only the document or reset flag
            // depends on the platform level.
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        }
        intent.addFlags(flags);
        return intent;
    }
}
