/*
 * Hosts an eight-page swipeable pager of sections and registers the device for cloud messaging.
 * onCreate first forwards any url extra to JsonPostWp. Then, if Play services are available, it
 * reads the stored registration id and registers in the background when that id is blank. Finally
 * it builds the pager, starting on the special page. The PAGE_ constants are the positions shared
 * by getItem, getPageTitle and SelectPageMaps, and Play services are checked again on every
 * resume.
 */
package com.obtator.hybrazil.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obtator.hybrazil.app.util.AndroidSystemUtil;
import com.obtator.hybrazil.app.util.HttpConnectionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends ActionBarActivity
{
    /**
     * Pager positions run from 0 to 7. Adding a page needs a new case in both getItem and
     * getPageTitle and a larger PAGES_COUNT.
     */
    private static final int PAGES_COUNT = 8;
    private static final int PAGE_NEWS = 0;
    private static final int PAGE_SPECIAL = 1;
    private static final int PAGE_TRAVELS = 2;
    private static final int PAGE_COURSES = 3;
    private static final int PAGE_FIND_US = 4;
    private static final int PAGE_MAPS = 5;
    private static final int PAGE_CONTACT = 6;
    private static final int PAGE_ABOUT = 7;

    // Universal Navigation
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Set in onCreate only when Play services pass; the background task creates it if it is still
     * null.
     */
    private GoogleCloudMessaging gcm;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code handed to the Play services error dialog, identifying the result it sends back.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "Script";
    /**
     * Shared between onCreate and the background task, which writes it on a worker thread.
     */
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // A non-blank url extra opens that post on top of this activity. The pager is still built
        // below it.
        if (url != null && url.trim().length() > 0)
        {
            Intent intentPost = new Intent(this, JsonPostWp.class);
            intentPost.putExtra("url", url);
            startActivity(intentPost);
        }

        if (checkPlayServices())
        {
            gcm = GoogleCloudMessaging.getInstance(this);
            regId = AndroidSystemUtil.getRegistrationId(this);

            // A stored id that is blank after trimming triggers a new registration; otherwise the
            // stored id is reused.
            if (regId.trim().length() == 0)
            {
                registerIdInBackground();
            }
        }

        // Universal Navigation
        mSectionsPagerAdapter = new SectionsPagerAdapter
                (getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Opens on position 1 rather than 0.
        mViewPager.setCurrentItem(PAGE_SPECIAL);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Repeats the check on every return to the activity, so an unrecoverable error found later
        // also finishes it.
        checkPlayServices();
    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows the resolution dialog and returns
     * false. Any other error shows a toast, finishes the activity and returns false.
     */
    private boolean checkPlayServices()
    {
        boolean isOk = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            isOk = true;
        else
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null)
                    errorDialog.show();
            }
            else
            {
                Toast.makeText(this, "PlayServices sem suporte", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        return isOk;
    }

    /**
     * The order is register, then send the id to the backend, then store it locally. The id is
     * stored only after both earlier calls return without IOException.
     */
    private void registerIdInBackground()
    {
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                String msg = "";
                try
                {
                    if (gcm == null)
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    regId = gcm.register(SENDER_ID);
                    msg = "Register Id: " + regId;

                    // The backend address is the app_domain string resource followed by url_gcm.
                    String feedback = HttpConnectionUtil.sendRegistrationIdToBackend(getString(R.string.app_domain) + getString(R.string.url_gcm), regId);

                    Log.i(TAG, feedback);

                    AndroidSystemUtil.storeRegistrationId(MainActivity.this, regId);
                }
                catch (IOException ex)
                {
                    // On failure msg stays "", and that empty text is what onPostExecute logs.
                    Log.i(TAG, ex.getMessage());
                }
                return msg;
            }

            @Override
            public void onPostExecute(Object msg)
            {
                Log.e("RED_ID", msg.toString());
            }
        }.execute(null, null, null);
    }

    /**
     * Switches the pager to the maps page at position 5.
     */
    public void SelectPageMaps()
    {
        mViewPager.setCurrentItem(PAGE_MAPS);
    }

    /**
     * Builds one fragment per position. A FragmentPagerAdapter keeps the fragments it creates, so
     * getItem runs again only for positions whose fragment is not already held.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;
            switch (position)
            {
                case PAGE_NEWS:
                    // The three list pages differ only in the path resource appended to
                    // app_domain.
                    fragment = JsonListPostWp.newInstance(getString(R.string.app_domain) + getString(R.string.url_news));
                    break;

                case PAGE_SPECIAL:
                    fragment = JsonListPostWp.newInstance(getString(R.string.app_domain)+ getString(R.string.url_special));
                    break;

                case PAGE_TRAVELS:
                    fragment = JsonListPostWp.newInstance(getString(R.string.app_domain)+ getString(R.string.url_travel));
                    break;
                case PAGE_COURSES:
                    fragment = Course.newInstance();
                    break;
                case PAGE_FIND_US:
                    fragment = FindUs.newInstance();
                    break;
                case PAGE_MAPS:
                    fragment = GoogleMaps.newInstance(getString(R.string.html_google_maps));
                    break;
                case PAGE_CONTACT:
                    fragment = Contact.newInstance();
                    break;
                case PAGE_ABOUT:
                    fragment = JsonPageWp.newInstance(getString(R.string.app_domain)
                            + getString(R.string.url_about));
                    break;
                // Covers any position without a named case.
                default:
                    fragment = Default.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            return PAGES_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Stays null for any position without a case.
            String string = null;
            Locale l = Locale.getDefault();

            switch (position)
            {
                case PAGE_NEWS:
                    // Titles are uppercased with the device's default locale, so a title "news"
                    // shows as "NEWS".
                    string = getString(R.string.title_news).toUpperCase(l);
                    break;
                case PAGE_SPECIAL:
                    string = getString(R.string.title_special).toUpperCase(l);
                    break;
                case PAGE_TRAVELS:
                    string = getString(R.string.title_travel).toUpperCase(l);
                    break;
                case PAGE_COURSES:
                    string = getString(R.string.title_course).toUpperCase(l);
                    break;
                case PAGE_FIND_US:
                    string = getString(R.string.title_findus).toUpperCase(l);
                    break;
                case PAGE_MAPS:
                    string = getString(R.string.title_map).toUpperCase(l);
                    break;
                case PAGE_CONTACT:
                    string = getString(R.string.title_contact).toUpperCase(l);
                    break;
                case PAGE_ABOUT:
                    string = getString(R.string.title_about).toUpperCase(l);
                    break;
            }
            return string;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating a menu resource, so no items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The settings item is consumed with no further action.
        if (item.getItemId() == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }
}
