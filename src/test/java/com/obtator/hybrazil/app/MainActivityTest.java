/*
 * Checks MainActivity's pager right after launch: the adapter has eight pages, their titles come
 * back upper-cased in the order listed, and the pager starts on index 1 rather than 0.
 */
package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesWithEightUpperCasedTabsOpenOnSpecial() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        PagerAdapter adapter = activity.mViewPager.getAdapter();
        String[] titles = {"NOTÍCIAS", "ESPECIAIS", "VIAGENS", "CURSOS", "ONDE ESTAMOS", "MAPA", "CONTATO", "SOBRE"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], adapter.getPageTitle(i));
        // Index 1 is the specials page in the titles above.
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }
}
