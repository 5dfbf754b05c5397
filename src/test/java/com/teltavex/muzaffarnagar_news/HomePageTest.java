/*
 * Checks HomePage's category tabs and drawer, the header and drawer links, the offline dialog, and
 * the rating dialog that back opens on the first tab. The tabs first come from the list cached
 * under news_category. They are then replaced by the network's list, and the drawer's entries are
 * rebuilt to match. Each clicked link is checked through the activity start it queues.
 */
package com.teltavex.muzaffarnagar_news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltavex.muzaffarnagar_news.activity.BannerDetails;
import com.teltavex.muzaffarnagar_news.activity.HomePage;
import com.teltavex.muzaffarnagar_news.activity.NotiFication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends SiteTestBase {

    /**
     * Each test starts with "0" stored as the chosen category, the value Skip stores in
     * LaunchTest.
     */
    private HomePage start() {
        preferences().putString("selectCatId", "0");
        return Robolectric.buildActivity(HomePage.class).setup().get();
    }

    @Test
    public void tabsComeFromCacheThenNetworkAndDrawerJumpsToTab() {
        preferences().putString("news_category", "[{\"id\":134,\"name\":\"Sports\"}]");
        preferences().putString("selectCatId", "0");
        // Only create() runs at this point, so the two tabs checked next are Home plus the single
        // Sports entry from the cached list.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).create();
        HomePage activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());
        controller.start().resume().visible();

        // 11 tabs means Home plus the network's ten categories, and the drawer lists only those
        // ten.
        waitFor(() -> tabs.getTabCount() == 11);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Offbeat", tabs.getTabAt(1).getText().toString());
        assertEquals("Crime", tabs.getTabAt(10).getText().toString());
        // the drawer is rebuilt, not appended to, when the network's list replaces the cached one
        LinearLayout drawer = activity.findViewById(R.id.addViewCat);
        assertEquals(10, drawer.getChildCount());

        // Drawer entry 5 is Sports, which maps to tab 6 because tab 0 is Home.
        TextView sports = (TextView) drawer.getChildAt(5);
        assertEquals("Sports", sports.getText().toString());
        sports.performClick();
        idle(300);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(6, pager.getCurrentItem());

        // Back on any tab other than the first returns to tab 0 instead of finishing.
        activity.onBackPressed();
        idle(300);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void headerAndDrawerLinksOpenTheirScreens() {
        HomePage activity = start();
        activity.findViewById(R.id.search).performClick();
        assertEquals(layout.notification.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.notification).performClick();
        assertEquals(NotiFication.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.privacyPolicyClick).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerDetails.class.getName(), banner.getComponent().getClassName());
        assertEquals("2", banner.getStringExtra("typeView"));
        assertEquals("https://portal.example/privacy-policy/", banner.getStringExtra("url"));
    }

    @Test
    public void offlineDialogSettingsOpensSettingsForAResult() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connection check fails as HomePage starts, so the latest
        // dialog is the offline one.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomePage activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Settings is started for a result rather than plainly, and the tab strip stays hidden
        // while the app is offline.
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void backOnHomeAsksForARating() {
        HomePage activity = start();
        // OK opens the store page for the app's own package id.
        rateDialog(activity).findViewById(R.id.ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.teltavex.muzaffarnagar_news",
                store.getDataString());

        // A fresh dialog is needed here, since each rateDialog call presses back again. not_now
        // only closes the dialog, while have_rated below finishes the activity.
        Dialog notNow = rateDialog(activity);
        notNow.findViewById(R.id.not_now).performClick();
        assertFalse(notNow.isShowing());
        assertFalse(activity.isFinishing());

        rateDialog(activity).findViewById(R.id.have_rated).performClick();
        assertTrue(activity.isFinishing());
    }

    private static Dialog rateDialog(HomePage activity) {
        // Back on the first tab opens the rating dialog instead of leaving, so the latest dialog
        // is that one.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
