/*
 * Runs the main screen: a side drawer with static links and one row per news category, plus a tab
 * strip and pager whose first tab is "Home" and whose other tabs are categories. Category JSON is
 * rendered first from the copy saved in shared preferences, then rebuilt when the network response
 * arrives, and that response is saved for the next launch. newsCatArr is the single list that
 * feeds the drawer rows, the tab titles and the fragments the adapter creates. clickpos tracks the
 * visible tab, and back navigation uses it to either return to Home or open the exit dialog.
 * Without a connection, the user is sent to system settings and the app closes if still offline on
 * return.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.fragment.HomeFrag;
import com.teltavex.muzaffarnagar_news.fragment.NewsCatList;
import com.teltavex.muzaffarnagar_news.model.Model;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public class HomePage extends AppCompatActivity {

    Activity thisActivity = this;

    DrawerLayout drawerLayout;

    ImageView ic_menu, loadingImg, search, notification;

    LinearLayout addViewCat;

    TextView privacyPolicyClick, contactUsClick, disclaimerClick, homeClick;

    DbHelper dbHelper;

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Created once and reused. setTabs only swaps the contents of newsCatArr and re-attaches this
     * adapter.
     */
    PagerAdapter pagerAdapter = new PagerAdapter();

    /**
     * Index of the currently shown tab, 0 being Home. Kept in step by onPageSelected and
     * setTabPos.
     */
    int clickpos = 0;

    ArrayList<Model> newsCatArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        dbHelper = new DbHelper(thisActivity);

        MyApplication.setScreenTracker("Home");

        String categoryId = sharedPreference.getString("selectCatId");

        // Every launch subscribes to the shared topic. A chosen category also adds a per-category
        // topic, e.g. id "5" gives "CategorySubscribeTopic5". A stored id of "0" means no category
        // topic.
        FirebaseMessaging.getInstance().subscribeToTopic("CategorySubscribeTopic");

        if (!categoryId.equals("0")) {
            String TOPIC = "CategorySubscribeTopic" + categoryId;
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
        }

        privacyPolicyClick = findViewById(R.id.privacyPolicyClick);
        contactUsClick = findViewById(R.id.contactUsClick);
        disclaimerClick = findViewById(R.id.disclaimerClick);
        sharedPreference.putBoolean("muticatPageOpened", false);

        drawerLayout = findViewById(R.id.drawerLayout);

        homeClick = findViewById(R.id.homeClick);
        ic_menu = findViewById(R.id.ic_menu);

        addViewCat = findViewById(R.id.addViewCat);
        search = findViewById(R.id.search);
        notification = findViewById(R.id.notification);
        loadingImg = findViewById(R.id.loadingImg);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);

        // Tabs and pager stay hidden until setTabs has built a category list.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        ic_menu.setOnClickListener(view -> {
            MyApplication.setScreenTracker("Menu");
            drawerLayout.openDrawer(Gravity.LEFT);
        });

        notification.setOnClickListener(k -> {
            startActivity(new Intent(thisActivity, NotiFication.class));

        });

        search.setOnClickListener(k -> {
            startActivity(new Intent(thisActivity, layout.notification.class));
            FaceBookAd facebookAd = new FaceBookAd(thisActivity);
            // The interstitial is requested right after the search screen is started, so it
            // appears over it.
            facebookAd.setInterstitialAd(result -> {
            });
        });


        privacyPolicyClick.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, BannerDetails.class);
            intent.putExtra("url", "https://portal.example/privacy-policy/");
            intent.putExtra("typeView", "2");
            startActivity(intent);
        });

        contactUsClick.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, BannerDetails.class);
            intent.putExtra("url", "https://portal.example/contact-us/");
            intent.putExtra("typeView", "2");
            startActivity(intent);
        });

        disclaimerClick.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, BannerDetails.class);
            intent.putExtra("url", "https://portal.example/about-us/");
            intent.putExtra("typeView", "2");
            startActivity(intent);
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                clickpos = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (Utils.checkConnection(thisActivity)) {

            loadCategories();

        } else {
            // A result of 1 opens system settings with request code 1001, which onActivityResult
            // checks again. Any other result closes every activity of the task and ends the
            // process.
            Utils.checkIntentConnection(thisActivity, result -> {
                if (result == 1) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1001);
                } else {
                    finishAffinity();
                    System.exit(0);
                }
            });
        }

    }

    private void loadCategories() {

        // The request is asynchronous, so the cached list below is rendered first and the response
        // rebuilds the tabs later.
        getCategory();
        String news_category = sharedPreference.getString("news_category");

        setTabs(news_category);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (Utils.checkConnection(thisActivity)) {

                loadCategories();

            } else {
                finishAffinity();
                System.exit(0);
            }
        }
    }

    private void setTabs(String news_category) {

        // Nothing cached yet leaves the UI hidden until the network response arrives.
        if (news_category.isEmpty()) return;

        try {
            // The list and the drawer rows are rebuilt from scratch on every call, so neither
            // holds old entries.
            newsCatArr.clear();
            addViewCat.removeAllViews();

            // Index 0 is the Home entry with an empty id, which getItem turns into HomeFrag.
            newsCatArr.add(new Model("", "Home"));

            JSONArray jsonArray = new JSONArray(news_category);

            for (int j = 0; j < jsonArray.length(); j++) {

                JSONUtils jsonUtils = new JSONUtils(jsonArray, j);
                newsCatArr.add(new Model(jsonUtils.getString("id"), jsonUtils.getString("name")));

                View row = getLayoutInflater().inflate(R.layout.catlist_drawer, null);

                TextView catNameTxt = row.findViewById(R.id.name);
                catNameTxt.setText(jsonUtils.getString("name"));
                // The view id is reused to hold the category's JSON index, so the click handler
                // can work out its tab.
                catNameTxt.setId(j);

                addViewCat.addView(row);

                // Tab 0 is "Home", so category tabs are shifted by one
                catNameTxt.setOnClickListener(k -> {
                    // Tab 0 is "Home", so category tabs are shifted by one, e.g. the third
                    // category (j = 2) opens tab 3.
                    setTabPos(catNameTxt.getId() + 1);
                });

            }

            homeClick.setOnClickListener(k -> {
                setTabPos(0);
            });

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A malformed category string shows the parse error as a toast. Rows already added
            // before the failure stay in the drawer.
            Utils.toast(thisActivity, e.getMessage());
        }

    }

    private void getCategory() {

        new VolleyRequest().getResponse("categories", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                setTabs(response);
                // Saved only after rendering, so the next launch's loadCategories can show this
                // list before its own request returns.
                sharedPreference.putString("news_category", response);
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // The tab count follows newsCatArr, which is Home plus one entry per category.
            return newsCatArr.size();
        }

        @Override
        public Fragment getItem(int i) {

            String id = newsCatArr.get(i).id;

            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("name", newsCatArr.get(i).getName());

            Fragment fragment;
            // An empty id selects the Home fragment. Every other entry gets a category list
            // fragment with the same id and name arguments.
            if (id.equals("")) {
                fragment = new HomeFrag();
            } else {
                fragment = new NewsCatList();
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return newsCatArr.get(position).getName();
        }
    }

    @Override
    public void onBackPressed() {
        // From Home, back opens the exit dialog. From any other tab it only returns to Home.
        if (clickpos == 0) {
            rateUs();
        } else {
            setTabPos(0);
        }
    }

    /**
     * Builds the exit dialog. "ok" opens this app's store listing. "not now" just dismisses. "have
     * rated" dismisses and finishes the activity.
     */
    public void rateUs() {
        Dialog exitAlert = Utils.getDialogView(thisActivity, R.layout.exit_alert, R.id.layout);

        TextView have_rated = exitAlert.findViewById(R.id.have_rated);
        TextView not_now = exitAlert.findViewById(R.id.not_now);
        TextView ok = exitAlert.findViewById(R.id.ok);

        ok.setOnClickListener(k -> {
            exitAlert.dismiss();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.teltavex.muzaffarnagar_news"));
            startActivity(i);
        });

        not_now.setOnClickListener(k -> {
            exitAlert.dismiss();
        });

        have_rated.setOnClickListener(k -> {
            exitAlert.dismiss();
            finish();
        });

    }

    private void setTabPos(int position) {
        // The drawer starts closing first. The page switch is posted 200 ms later, and clickpos is
        // set only then, together with the smooth scroll.
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clickpos = position;
                viewPager.setCurrentItem(clickpos,true);
            }
        }, 200);
    }
}
