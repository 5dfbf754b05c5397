/*
 * Checks the first-launch flow. Splash goes to SelectCategory until selectCatId is stored, and to
 * HomePage after that. A tap on a category, or on Skip, stores the choice and opens HomePage. A
 * reply that is not a list of categories shows an error whose OK closes the screen.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.HomePage;
import com.teltavex.muzaffarnagar_news.activity.SelectCategory;
import com.teltavex.muzaffarnagar_news.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends SiteTestBase {

    /**
     * Returns the class name of the next queued start made by the given activity.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensSelectCategoryOnlyUntilACategoryIsStored() {
        // With nothing stored, selectCatId reads as "" and Splash sends the user on to the
        // chooser.
        assertEquals(SelectCategory.class.getName(), next(Robolectric.buildActivity(Splash.class).setup().get()));
        preferences().putString("selectCatId", "0");
        assertEquals(HomePage.class.getName(), next(Robolectric.buildActivity(Splash.class).setup().get()));
    }

    @Test
    public void tapOnACategoryStoresItAndOpensHome() {
        SelectCategory activity = Robolectric.buildActivity(SelectCategory.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for all ten categories and at least two bound rows, since the test reads row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 1);
        TextView second = list.getChildAt(1).findViewById(R.id.title);
        assertEquals("Health", second.getText().toString());

        // Row 0 is Offbeat, id 133. Tapping it stores both the id and the name, starts HomePage
        // and finishes the chooser.
        list.getChildAt(0).findViewById(R.id.click).performClick();
        assertEquals("133", preferences().getString("selectCatId"));
        assertEquals("Offbeat", preferences().getString("selectCatNm"));
        assertEquals(HomePage.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipStoresZeroAndOpensHome() {
        SelectCategory activity = Robolectric.buildActivity(SelectCategory.class).setup().get();
        activity.findViewById(R.id.skip).performClick();
        assertEquals("0", preferences().getString("selectCatId"));
        assertEquals(HomePage.class.getName(), next(activity));
    }

    @Test
    public void replyThatIsNotAnArrayShowsErrorWhoseOkCloses() {
        // "categories" lands in the query string, so the reply is page 2151, a JSON object
        System.setProperty("news.site.api", site.apiBase() + "pages/2151?x=");
        SelectCategory activity = Robolectric.buildActivity(SelectCategory.class).setup().get();
        // The error comes only after the reply arrives, so the test waits for any dialog before
        // casting it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }
}
