/*
 * Exercises the reading screens against the site the base class starts. The news tab lists its
 * category newest first with per-row details and opens a post on tap. Scrolling to the end fetches
 * the next page, and a page that failed is fetched again on the next scroll. A pull-to-refresh
 * puts new posts on top. The about tab loads a page. The courses tab mixes headers with courses
 * and opens only courses. The post screen shows a post, or stays empty on an error answer.
 */
package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wordpress.WordPressSite;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTestBase {

    private static final String SITE = "http://www.divecenter.example";

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads titles through the adapter rather than the views, so rows that have not been laid out
     * still count.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((PostWp) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /**
     * Index 0 is the news tab, and opening it creates the fragment that loads the list.
     */
    private static ListView newsList(MainActivity activity) {
        return (ListView) openTab(activity, 0).getView().findViewById(R.id.listViewPosts);
    }

    /**
     * Returns the data argument of the WebView's last loadDataWithBaseURL call.
     */
    private static String webContent(View root, int id) {
        return shadowOf((WebView) root.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsTabListsTheCategoryNewestFirstAndTapOpensThePost() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = newsList(activity);
        // The wait runs the main looper, which delivers the AsyncTask result, until the four news
        // posts are in.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Nosso novo barco de mergulho", "Mergulho noturno no naufrágio",
                "Agenda de dezembro", "A loja foi reformada"), titles(list));

        // A null convertView makes the adapter inflate a fresh row, so each check sees only that
        // post's binding.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ana Souza", text(row, R.id.txtListPostAuthor));
        assertEquals("2026-11-20 09:00:00", text(row, R.id.txtListPostDate));
        assertTrue(text(row, R.id.txtListPostExcerpt).startsWith("Mais espaço, mais conforto"));
        assertEquals("Categorias: Notícias", text(row, R.id.txtListPostCategories));
        assertEquals("Tags: Barco, Naufrágios", text(row, R.id.txtListPostTags));
        // The comment count picks its wording by number: 3 gives the plural, 1 (row 2) the
        // singular and 0 (row 3) the "none" wording.
        assertEquals("3 comentários", text(row, R.id.txtListPostComments));
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewListTitlePost)).getDrawable());

        View noTags = list.getAdapter().getView(2, null, list);
        assertEquals("1 comentário", text(noTags, R.id.txtListPostComments));
        // An empty tag list or excerpt hides its view instead of leaving blank text.
        assertEquals(View.GONE, noTags.findViewById(R.id.txtListPostTags).getVisibility());
        View noExcerpt = list.getAdapter().getView(3, null, list);
        assertEquals("Nenhum comentário", text(noExcerpt, R.id.txtListPostComments));
        assertEquals(View.GONE, noExcerpt.findViewById(R.id.txtListPostExcerpt).getVisibility());
        // The last post has no image, so the ImageView holds a bitmap drawable with no bitmap, not
        // a missing drawable.
        assertNull(((BitmapDrawable) ((ImageView) noExcerpt.findViewById(R.id.imageViewListTitlePost)).getDrawable()).getBitmap());

        // Tapping row 0 starts JsonPostWp with that post's page url as the "url" extra.
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsonPostWp.class.getName(), started.getComponent().getClassName());
        assertEquals(SITE + "/novo-barco-de-mergulho/", started.getStringExtra("url"));
    }

    @Test
    public void postScreenShowsThePost() throws Exception {
        JsonPostWp post = openPost(new Intent().putExtra("url", SITE + "/novo-barco-de-mergulho/"));

        assertEquals("Nosso novo barco de mergulho", ((TextView) post.findViewById(R.id.txtPostTitle)).getText().toString());
        assertEquals("Ana Souza", ((TextView) post.findViewById(R.id.txtPostAuthor)).getText().toString());
        assertEquals("2026-11-22 18:30:00", ((TextView) post.findViewById(R.id.txtPostDate)).getText().toString());
        assertNotNull(((ImageView) post.findViewById(R.id.imageViewTitlePost)).getDrawable());
        assertTrue(webContent(post.getWindow().getDecorView(), R.id.webViewPost).contains("até 20 mergulhadores"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWhilePagesRemain() throws Exception {
        // With three posts per page, the four posts span two pages. The list first holds 3, and
        // selecting the last row triggers the page-2 fetch that brings it to 4.
        site.content.put("posts_per_page", 3);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = newsList(activity);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.setSelection(2);
        waitUntil(() -> list.getAdapter().getCount() == 4);

        assertEquals(Arrays.asList("Nosso novo barco de mergulho", "Mergulho noturno no naufrágio",
                "Agenda de dezembro", "A loja foi reformada"), titles(list));
    }

    @Test
    public void aNextPageThatCouldNotBeFetchedIsFetchedOnTheNextScroll() throws Exception {
        // Running AsyncTasks inline makes each fetch finish before the next line, so counts can be
        // checked without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        site.content.put("posts_per_page", 3);
        ListView list = newsList(Robolectric.setupActivity(MainActivity.class));
        // With the site down, the page-2 fetch fails and the count stays at 3. After a new site
        // starts, selecting the last row again fetches page 2, so a failed page is not taken as
        // loaded.
        site.stop();
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        site = WordPressSite.start();
        site.content.put("posts_per_page", 3);
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Sends one touch event at x 100 and the given y, then runs 200 ms of main-looper time so
     * delayed press handling can fire.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aRowHeldAfterAScrollShowsAsPressed() throws Exception {
        ListView list = newsList(Robolectric.setupActivity(MainActivity.class));
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // A drag from y 300 to 250 comes first. The next down at y 100 must then mark the first
        // child pressed once the 200 ms idle has run.
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_MOVE, 250);
        touch(list, MotionEvent.ACTION_UP, 250);

        touch(list, MotionEvent.ACTION_DOWN, 100);
        assertTrue(list.getChildAt(0).isPressed());
    }

    @Test
    public void pullToRefreshPutsNewPostsOnTopInTheSiteOrder() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = newsList(activity);
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // Adds two posts in the news category, dated after all four listed ones, to the site's
        // content.
        for (String day : new String[] {"01", "02"})
            site.content.getJSONArray("posts").put(new JSONObject()
                    .put("slug", "saida-" + day).put("title", "Saída " + day).put("excerpt", "").put("content", "")
                    .put("date", "2026-12-" + day + " 08:00:00").put("comment_count", 0)
                    .put("categories", new org.json.JSONArray().put(new JSONObject().put("slug", "noticias"))));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 6);

        // The post dated the 2nd comes before the one dated the 1st, and both come ahead of the
        // four listed before.
        assertEquals(Arrays.asList("Saída 02", "Saída 01", "Nosso novo barco de mergulho",
                "Mergulho noturno no naufrágio", "Agenda de dezembro", "A loja foi reformada"), titles(list));
    }

    @Test
    public void aboutTabShowsThePage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Index 7 is the about tab. Its loading view hides and its page layout shows once the page
        // has arrived.
        View about = openTab(activity, 7).getView();
        waitUntil(() -> about.findViewById(R.id.layPage).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, about.findViewById(R.id.layLoading).getVisibility());
        assertTrue(webContent(about, R.id.webViewPage).contains("centro de mergulho PADI"));
        assertNotNull(((ImageView) about.findViewById(R.id.imgTitlePage)).getDrawable());
    }

    @Test
    public void coursesTabListsCoursesAndOpensACoursePage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) openTab(activity, 3).getView().findViewById(R.id.listViewCourse);

        // Rows 0 to 2 are a title, a subtitle and a course. Each row layout holds all three text
        // views and hides the ones that don't match, and the indentation is part of the shown
        // text.
        View title = list.getAdapter().getView(0, null, list);
        assertEquals("Aprenda a mergulhar", text(title, R.id.textViewTitle));
        assertEquals(View.GONE, title.findViewById(R.id.textViewCourse).getVisibility());
        View subtitle = list.getAdapter().getView(1, null, list);
        assertEquals("  Sem certificação", text(subtitle, R.id.textViewSubTitle));
        assertEquals(View.GONE, subtitle.findViewById(R.id.textViewTitle).getVisibility());
        // Passing the title row as convertView checks that a reused view is rebound correctly as a
        // course row.
        View course = list.getAdapter().getView(2, title, list);
        assertEquals("    - Discover Scuba Diving", text(course, R.id.textViewCourse));
        assertEquals(View.GONE, course.findViewById(R.id.textViewTitle).getVisibility());

        // Clicks on the title and subtitle rows start nothing. Only the course row starts an
        // activity, with the page url and type "page".
        list.performItemClick(title, 0, 0);
        list.performItemClick(subtitle, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(course, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SITE + "/discover-scuba-diving", started.getStringExtra("url"));
        assertEquals("page", started.getStringExtra("type"));

        JsonPostWp page = openPost(started);
        assertEquals("Discover Scuba Diving", ((TextView) page.findViewById(R.id.txtPostTitle)).getText().toString());
        assertTrue(webContent(page.getWindow().getDecorView(), R.id.webViewPost).contains("Seu primeiro mergulho"));
    }

    @Test
    public void postScreenShowsNothingWhenTheSiteAnswersAnError() throws Exception {
        // The "page" type makes JsonPostWp ask for a page, and this url gets an error answer,
        // leaving the title empty.
        JsonPostWp post = openPost(new Intent().putExtra("url", SITE + "/bubblemakers").putExtra("type", "page"));

        assertEquals("", ((TextView) post.findViewById(R.id.txtPostTitle)).getText().toString());
        assertNull(webContent(post.getWindow().getDecorView(), R.id.webViewPost));
    }
}
