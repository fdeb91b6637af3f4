/*
 * Checks that the credits screen loads the HTML page for the device language, falling back to
 * English, and that its back button closes it. pageFor() swaps the default Locale only while the
 * activity is built, because the page is chosen during setup. It then reads the URL last loaded
 * into the credits WebView.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditsScreenActivityTest extends AppTestBase {
    private static String pageFor(Locale locale) {
        Locale saved = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            CreditsScreenActivity credits = Robolectric.buildActivity(CreditsScreenActivity.class).setup().get();
            return shadowOf((WebView) credits.findViewById(R.id.html_credits)).getLastLoadedUrl();
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void loadsThePageOfTheLanguageOrEnglish() throws Exception {
        assertEquals("file:///android_asset/credits/about_fr.html", pageFor(Locale.FRANCE));
        assertEquals("file:///android_asset/credits/about_de.html", pageFor(Locale.GERMANY));
        assertEquals("file:///android_asset/credits/about_es.html", pageFor(new Locale("es")));
        assertEquals("file:///android_asset/credits/about_it.html", pageFor(Locale.ITALIAN));
        // Japanese has no page of its own, so it gets the English one.
        assertEquals("file:///android_asset/credits/about_en.html", pageFor(Locale.JAPAN));
        for (String lang : new String[] {"en", "fr", "de", "es", "it"}) {
            // open() throws if an asset is missing, so this loop fails the test unless all five
            // pages ship.
            app().getAssets().open("credits/about_" + lang + ".html").close();
        }
    }

    @Test
    public void backClosesIt() {
        CreditsScreenActivity credits = Robolectric.buildActivity(CreditsScreenActivity.class).setup().get();
        credits.findViewById(R.id.button_back_credits).performClick();
        assertTrue(credits.isFinishing());
    }
}
