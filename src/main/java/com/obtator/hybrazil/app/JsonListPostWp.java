/*
 * Shows a paged list of posts fetched as JSON. Page 1 loads in onCreate, the next page loads when
 * the user reaches the end of the list while moving downward, and page 1 is fetched again on
 * pull-to-refresh. Each fetch runs in a DownloadJsonAsyncTask, which parses the posts and
 * downloads their thumbnails on a background thread, then passes each post to the UI thread
 * through publishProgress. There, PostAdapter inserts the post into the list it shares with
 * postwpList. The flags LoadingMore, LoadingTop and LoadingBottom are shared by the fragment, its
 * listeners and the task; they choose the loading layout, where new posts are inserted and whether
 * CurrentPage advances, and onPostExecute clears all three.
 */
package com.obtator.hybrazil.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListPostWp extends Fragment {

    // Parâmetros principais
    private PostAdapter postAdapter;
    /**
     * Replaced in onCreate before the adapter is built; the adapter keeps that same list
     * reference, so posts added through the adapter land here.
     */
    private List<PostWp> postwpList = new ArrayList<PostWp>();
    private String UrlBase;
    private View CurrentView;
    /**
     * Last page number requested for appending. It starts at 0, becomes 1 when onCreate's first
     * load starts, and a scroll-triggered load asks for CurrentPage + 1.
     */
    private Integer CurrentPage;
    /**
     * Page count taken from the "pages" field of the latest response. It starts at 1, so only page
     * 1 can be requested before any response arrives.
     */
    private Integer TotalPages;
    /**
     * True from task construction until onPostExecute; while it is true the scroll listener starts
     * no new load.
     */
    private Boolean LoadingMore;
    /**
     * Set only by pull-to-refresh; it makes posts go in at the front of the list and leaves
     * CurrentPage unchanged.
     */
    private Boolean LoadingTop;
    /**
     * Set by a scroll-triggered load so the bottom loading layout is shown instead of the top one.
     */
    private Boolean LoadingBottom;
    /**
     * True when the last finger move went upward on screen, which scrolls the list toward its end.
     * It starts true so the end-of-list check can fire before any touch.
     */
    private Boolean ScrollDown;
    /**
     * Y position of the latest ACTION_DOWN, compared against each ACTION_MOVE.
     */
    private float mInitialY;

    // Campos relacionados ao layout
    private LinearLayout LayoutLoadingTop;
    private LinearLayout LayoutLoadingBottom;
    private LinearLayout LayoutListPosts;
    private SwipeRefreshLayout LayoutSwipeRefresh;
    /**
     * Codes accepted by ShowLoading: no loading layout, top or full-screen loading, and bottom
     * loading.
     */
    private static final int LAYOUT_LOADING_NONE = 0;
    private static final int LAYOUT_LOADING_TOP = 1;
    private static final int LAYOUT_LOADING_BOTTOM = 2;

    // Inicializando os parâmetros
    public static JsonListPostWp newInstance(String url) {
        JsonListPostWp jsonlistpostwp = new JsonListPostWp();
        Bundle bundle = new Bundle();
        // onCreate reads this "url" argument as the base that pagination parameters are appended
        // to.
        bundle.putString("url", url);
        jsonlistpostwp.setArguments(bundle);
        return jsonlistpostwp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postwpList = new ArrayList<PostWp>();
        postAdapter = new PostAdapter(getActivity(), postwpList);
        UrlBase = getArguments().getString("url");
        LoadingMore = false;
        LoadingBottom = false;
        LoadingTop = false;
        ScrollDown = true;
        TotalPages = 1;
        CurrentPage = 0;
        // Starts the first fetch before any view exists. ShowLoading returns early in that case,
        // and onCreateView later picks the matching layout from the flags.
        LoadPostsWp(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CurrentView = inflater.inflate(R.layout.fragment_list_postwp, container, false);
        LayoutLoadingTop = (LinearLayout) CurrentView.findViewById(R.id.layLoadingTop);
        LayoutLoadingBottom = (LinearLayout) CurrentView.findViewById(R.id.layLoadingBottom);
        LayoutListPosts = (LinearLayout) CurrentView.findViewById(R.id.layListPosts);
        ListView listView = (ListView) CurrentView.findViewById(R.id.listViewPosts);
        listView.setAdapter(postAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(JsonListPostWp.this.getActivity().getBaseContext(), JsonPostWp.class);
                // The position indexes the adapter list directly, matching getItemId, which
                // returns the position.
                intent.putExtra("url", postAdapter.getItem(position).getUrl());
                startActivity(intent);
            }
        });
        ShowLoading(LAYOUT_LOADING_NONE);
        LayoutSwipeRefresh = (SwipeRefreshLayout) CurrentView.findViewById(R.id.layoutSwipeRefresh);
        LayoutSwipeRefresh.setColorScheme(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark
        );
        LayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches page 1 again. Posts whose URL is already listed are skipped, and
                // new ones are inserted at the front in response order. LoadingBottom is cleared
                // so that the top layout rule applies.
                LoadingBottom = false;
                LoadingTop = true;
                LoadPostsWp(1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Verificando se está rolando para cima ou para baixo
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mInitialY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float currentY = event.getY();
                                // A smaller Y means the finger moved up and the list scrolls
                                // toward its end. An equal Y leaves ScrollDown as it was.
                                if (currentY < mInitialY) {
                                    ScrollDown = true;
                                } else if (currentY > mInitialY) {
                                    ScrollDown = false;
                                }
                                break;
                        }
                        // Returning false lets the ListView still handle the touch and scroll.
                        return false;
                    }
                });
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last item is visible, for example 7 + 3 == 10. A page above
                // TotalPages is dropped by LoadPostsWp, so the end of the last page starts no
                // fetch.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !LoadingMore && ScrollDown) {
                    LoadingBottom = true;
                    LoadPostsWp(CurrentPage + 1);
                }
            }
        });
        // If the view is recreated while a fetch is running, the task's onPreExecute may have
        // found no view, so the right loading layout is restored here.
        if (LoadingMore) {
            if (!LoadingBottom)
                ShowLoading(LAYOUT_LOADING_TOP);
            else
                ShowLoading(LAYOUT_LOADING_BOTTOM);
        } else {
            ShowLoading(LAYOUT_LOADING_NONE);
        }
        return CurrentView;
    }

    private void LoadPostsWp(Integer page) {
        if (page <= TotalPages) {
            // The URL is UrlBase, then the pagination string resource, then the page number, then
            // the JSON string resource; page 3 contributes "3".
            String url = UrlBase + getString(R.string.url_param_pagination) + page.toString() + getString(R.string.url_param_json);
            // The task constructor sets LoadingMore to true at once, before onPreExecute runs.
            new DownloadJsonAsyncTask(url).execute();
            // A refresh leaves CurrentPage unchanged so scrolling resumes after the last appended
            // page. Otherwise CurrentPage advances when the fetch starts, and onPostExecute steps
            // it back if the fetch failed.
            if (!LoadingTop)
                CurrentPage = page;
        }
    }

    public void ShowLoading(Integer loading) {
        // CurrentView is set only in onCreateView, so getView() is tried next. The method returns
        // without changes when neither view is available, as during onCreate.
        if (CurrentView == null) {
            CurrentView = getView();
            if (CurrentView == null)
                return;
        }
        switch (loading) {
            case LAYOUT_LOADING_NONE:
                LayoutLoadingTop.setVisibility(View.GONE);
                LayoutLoadingBottom.setVisibility(View.GONE);
                LayoutListPosts.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_LOADING_TOP:
                LayoutLoadingBottom.setVisibility(View.GONE);
                // With posts already shown, the list stays visible and the top layout is hidden.
                // With an empty list, the top layout is stretched to fill the screen and the list
                // is hidden.
                if (postAdapter.getCount() > 0) {
                    LayoutLoadingTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LayoutListPosts.setVisibility(View.VISIBLE);
                    LayoutLoadingTop.setVisibility(View.GONE);
                } else {
                    LayoutLoadingTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    LayoutListPosts.setVisibility(View.GONE);
                    LayoutLoadingTop.setVisibility(View.VISIBLE);
                }
                break;
            case LAYOUT_LOADING_BOTTOM:
                LayoutLoadingTop.setVisibility(View.GONE);
                LayoutListPosts.setVisibility(View.VISIBLE);
                LayoutLoadingBottom.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fetches and parses one page. There are no input parameters, each parsed PostWp is a progress
     * unit, and there is no result.
     */
    private class DownloadJsonAsyncTask extends AsyncTask<PostWp, PostWp, Void> {
        String urlString;
        /**
         * Next insert index in refresh mode. It increments per post so refreshed posts keep
         * response order at the top: new posts A and B go to indexes 0 and 1.
         */
        int topIndex = 0;
        /**
         * Set only on IOException; onPostExecute reads it.
         */
        boolean failed = false;
        public DownloadJsonAsyncTask(String url) {
            urlString = url;
            LoadingMore = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A refresh or initial load uses the top layout, and a scroll-triggered load uses the
            // bottom one.
            if (!LoadingBottom) {
                ShowLoading(LAYOUT_LOADING_TOP);
            } else {
                ShowLoading(LAYOUT_LOADING_BOTTOM);
            }
        }

        @Override
        protected Void doInBackground(PostWp... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlString);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if(entity != null) {
                    try {
                        String jsonString = EntityUtils.toString(entity);
                        JSONObject jsonposts = new JSONObject(jsonString);
                        // Only a response whose "status" is "ok" is used. TotalPages is updated
                        // before any post is parsed.
                        if (jsonposts.has("status")) {
                            if (jsonposts.getString("status").equals("ok")) {
                                TotalPages = jsonposts.getInt("pages");
                                JSONArray posts = jsonposts.getJSONArray("posts");
                                for (int i = 0; i < posts.length(); i++) {
                                    if (posts.getJSONObject(i).has("url")) {
                                        // Posts without "url", or whose URL is already in the
                                        // adapter, are skipped, so overlapping pages and refreshes
                                        // add no duplicates.
                                        if (!postAdapter.existItemUrl(posts.getJSONObject(i).getString("url")))
                                            ParserJsonToPost(posts.getJSONObject(i));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response stops parsing of this page; posts already published
                        // stay in the list.
                        Log.e("JSON", "Erro no parsing do JSON", e);
                    }
                }
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
            } catch (IOException ioe) {
                // Only this branch sets failed; the two earlier catches leave it false.
                failed = true;
                ioe.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the background thread. "title", "url" and "comment_count" are read
         * unconditionally, so if any is missing the JSONException is logged and this post is
         * dropped. The other fields are optional.
         */
        private void ParserJsonToPost(JSONObject jsonPostWp) {
            try {
                PostWp postwp = new PostWp();
                postwp.setTitle(jsonPostWp.getString("title"));
                if (jsonPostWp.has("excerpt"))
                    postwp.setExcerpt(jsonPostWp.getString("excerpt"));
                postwp.setUrl(jsonPostWp.getString("url"));
                if (jsonPostWp.has("author")) {
                    if (jsonPostWp.getJSONObject("author").has("name"))
                        postwp.setAuthor(jsonPostWp.getJSONObject("author").getString("name"));
                }
                if (jsonPostWp.has("date"))
                    postwp.setDate(jsonPostWp.getString("date"));
                if (jsonPostWp.has("thumbnail_images"))
                    if (jsonPostWp.getJSONObject("thumbnail_images").has("blog-large"))
                        if (jsonPostWp.getJSONObject("thumbnail_images").getJSONObject("blog-large").has("url"))
                            postwp.setThumbnail(jsonPostWp.getJSONObject("thumbnail_images").getJSONObject("blog-large").getString("url"));
                // The thumbnail is downloaded synchronously here. Any error is ignored, which
                // leaves the bitmap unset while the thumbnail URL stays set.
                if (postwp.getThumbnail() != null) {
                    try {
                        InputStream in = new URL(postwp.getThumbnail()).openStream();
                        postwp.setBitmap(BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (Exception ignored) {}
                }
                if (jsonPostWp.has("categories")) {
                    JSONArray jsonCategories = jsonPostWp.getJSONArray("categories");
                    // An entry without "title" leaves its slot null. Titles are joined with ", ",
                    // so A and B give "A, B".
                    String[] categories = new String[jsonCategories.length()];
                    for (int i = 0; i < jsonCategories.length(); i++)
                        if (jsonCategories.getJSONObject(i).has("title"))
                            categories[i] = jsonCategories.getJSONObject(i).getString("title");
                    // An empty array sets nothing, so getCategories stays null and the row hides
                    // the categories line.
                    if (jsonCategories.length() > 0)
                        postwp.setCategories(TextUtils.join(", ", categories));
                }
                if (jsonPostWp.has("tags")) {
                    JSONArray jsonTags = jsonPostWp.getJSONArray("tags");
                    String[] tags = new String[jsonTags.length()];
                    for (int i = 0; i < jsonTags.length(); i++)
                        if (jsonTags.getJSONObject(i).has("title"))
                            tags[i] = jsonTags.getJSONObject(i).getString("title");
                    if (jsonTags.length() > 0)
                        postwp.setTags(TextUtils.join(", ", tags));
                }
                postwp.setCommentCount(jsonPostWp.getInt("comment_count"));
                // Passes the post to onProgressUpdate on the UI thread, so each post appears as
                // soon as it is parsed.
                publishProgress(postwp);
            } catch (JSONException e) {
                Log.e("JSON", "Erro no parsing do JSON", e);
            }
        }

        @Override
        protected void onProgressUpdate(PostWp... values) {
            // In refresh mode each post goes in at topIndex; otherwise it is appended at the end.
            if (LoadingTop)
                postAdapter.addItem(values[0], topIndex++);
            else
                postAdapter.addItem(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A page that could not be fetched is asked for again on the next scroll
            if (failed && !LoadingTop)
                CurrentPage--;
            // Clearing the flags re-enables scroll-triggered loads and makes the next load append
            // by default.
            LoadingMore = false;
            LoadingBottom = false;
            LoadingTop = false;
            ShowLoading(LAYOUT_LOADING_NONE);
            // Stops the pull-to-refresh indicator, whichever kind of load just finished.
            LayoutSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Holds the fragment's list reference, so each addItem changes postwpList and then calls
     * notifyDataSetChanged so the ListView redraws.
     */
    public class PostAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<PostWp> itemList;

        public PostAdapter(Context context, List<PostWp> postList) {
            inflater = LayoutInflater.from(context);
            itemList = postList;
        }

        public void addItem(final PostWp item) {
            itemList.add(item);
            notifyDataSetChanged();
        }

        public void addItem(final PostWp item, final int index) {
            itemList.add(index, item);
            notifyDataSetChanged();
        }

        public int getCount() {
            return itemList.size();
        }

        public PostWp getItem(int position) {
            return itemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear scan by URL, used by the task to skip posts already listed; its cost grows with
         * the list size.
         */
        public Boolean existItemUrl(String url) {
            int total = getCount();
            for (int i = 0; i < total; i++) {
                if (itemList.get(i).getUrl().equals(url)) {
                    return true;
                }
            }
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reuses that tag, so findViewById runs only once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_list_postwp_row, null);
                holder = new ViewHolder();
                holder.txtListPostTitle = (TextView) convertView.findViewById(R.id.txtListPostTitle);
                holder.txtListPostAuthor = (TextView) convertView.findViewById(R.id.txtListPostAuthor);
                holder.txtListPostDate = (TextView) convertView.findViewById(R.id.txtListPostDate);
                holder.txtListPostExcerpt = (TextView) convertView.findViewById(R.id.txtListPostExcerpt);
                holder.imageViewListTitlePost = (ImageView) convertView.findViewById(R.id.imageViewListTitlePost);
                holder.txtListPostCategories = (TextView) convertView.findViewById(R.id.txtListPostCategories);
                holder.txtListPostTags = (TextView) convertView.findViewById(R.id.txtListPostTags);
                holder.txtListPostComments = (TextView) convertView.findViewById(R.id.txtListPostComments);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtListPostTitle.setText(itemList.get(position).getTitle());
            holder.txtListPostAuthor.setText(itemList.get(position).getAuthor());
            holder.txtListPostDate.setText(itemList.get(position).getDate());
            // Every field is set on each call, including clearing the image and hiding empty
            // sections, because a recycled row still shows the previous post's values.
            if (itemList.get(position).getThumbnail() != null)
                holder.imageViewListTitlePost.setImageBitmap(itemList.get(position).getBitmap());
            else
                holder.imageViewListTitlePost.setImageBitmap(null);
            if (itemList.get(position).getExcerpt() != null && !itemList.get(position).getExcerpt().equals("")) {
                holder.txtListPostExcerpt.setVisibility(View.VISIBLE);
                // The excerpt is HTML, so it is rendered through Html.fromHtml rather than shown
                // as raw text.
                holder.txtListPostExcerpt.setText(Html.fromHtml(itemList.get(position).getExcerpt()));
            } else {
                holder.txtListPostExcerpt.setVisibility(View.GONE);
            }

            // Counts 0 and 1 use their own strings. Any other count is written as the number, a
            // space and the plural string; 5 gives "5 " followed by that string.
            switch (itemList.get(position).getCommentCount()) {
                case 0:
                    holder.txtListPostComments.setText(getString(R.string.post_comments_zero));
                    break;
                case 1:
                    holder.txtListPostComments.setText(getString(R.string.post_comments_one));
                    break;
                default:
                    holder.txtListPostComments.setText(itemList.get(position).getCommentCount().toString() + " " + getString(R.string.post_comments_more));
                    break;
            }

            if (itemList.get(position).getCategories() == null) {
                holder.txtListPostCategories.setVisibility(View.GONE);
            } else {
                holder.txtListPostCategories.setVisibility(View.VISIBLE);
                holder.txtListPostCategories.setText("Categorias: " + itemList.get(position).getCategories());
            }

            if (itemList.get(position).getTags() == null) {
                holder.txtListPostTags.setVisibility(View.GONE);
            } else {
                holder.txtListPostTags.setVisibility(View.VISIBLE);
                holder.txtListPostTags.setText("Tags: " + itemList.get(position).getTags());
            }

            return convertView;
        }

    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        public ImageView imageViewListTitlePost;
        public TextView txtListPostTitle;
        public TextView txtListPostAuthor;
        public TextView txtListPostDate;
        public TextView txtListPostTags;
        public TextView txtListPostCategories;
        public TextView txtListPostExcerpt;
        public TextView txtListPostComments;
    }

}
