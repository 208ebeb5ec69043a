/*
 * Fetches a single blog post or page as JSON and shows it. onCreate reads the url and type extras
 * and starts DownloadJsonAsyncTask. The task hides the post layout, fetches the url with
 * "/?json=1" appended on a worker thread, parses the reply into the shared postwp field and
 * downloads its thumbnail. onPostExecute then calls ShowLoading(false), which fills the views from
 * postwp through LoadPostWp and swaps the loading layout for the post layout. While the task runs,
 * only the worker thread writes postwp, and the UI reads it only after the task ends.
 */
package com.obtator.hybrazil.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostWp extends Activity
{
    /**
     * Starts as an empty PostWp, so LoadPostWp has an object to read even when the download or
     * parse fails.
     */
    private PostWp postwp;
    /**
     * Key of the object inside the JSON reply that holds the item to show.
     */
    private String type = "";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_postwp);
        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        // A missing or empty extra falls back to "post", so getJSONObject(type) in LoadingPost
        // always gets a non-empty key.
        if(type == null || type.equals(""))
            type = "post";

        postwp = new PostWp();

        LinearLayout LayoutLoading = (LinearLayout) findViewById(R.id.layLoading);
        // Makes the loading layout fill the whole screen while the post layout is hidden.
        LayoutLoading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WebView webView = (WebView) findViewById(R.id.webViewPost);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient()
        {
        });

        // For a url extra ending in "/my-post", the request goes to "/my-post/?json=1".
        new DownloadJsonAsyncTask().execute(url + "/?json=1");
    }

    /**
     * Passing true hides the post and shows the spinner layout. Passing false first fills the
     * views from postwp, so the post becomes visible already filled.
     */
    public void ShowLoading(boolean loading)
    {
        LinearLayout LayoutLoading = (LinearLayout) findViewById(R.id.layLoading);
        ScrollView LayoutPost = (ScrollView) findViewById(R.id.layPost);

        if (loading)
        {
            LayoutPost.setVisibility(View.GONE);
            LayoutLoading.setVisibility(View.VISIBLE);
        }
        else
        {
            LoadPostWp();

            LayoutLoading.setVisibility(View.GONE);
            LayoutPost.setVisibility(View.VISIBLE);
        }
    }

    private void LoadPostWp()
    {
        // The bitmap can still be null here when the thumbnail URL was set but its download threw.
        if (postwp.getThumbnail() != null)
        {
            ImageView ImgTitlePost = (ImageView) findViewById(R.id.imageViewTitlePost);
            ImgTitlePost.setImageBitmap(postwp.getBitmap());
        }

        TextView textTitle = (TextView) findViewById(R.id.txtPostTitle);
        textTitle.setText(postwp.getTitle());
        TextView textAuthor = (TextView) findViewById(R.id.txtPostAuthor);
        textAuthor.setText(postwp.getAuthor());
        TextView textDate = (TextView) findViewById(R.id.txtPostDate);
        textDate.setText(postwp.getDate());

        WebView webView = (WebView) findViewById(R.id.webViewPost);
        // The content is HTML taken from the reply and loaded as a string with no base URL.
        webView.loadDataWithBaseURL(null, postwp.getContent(), "text/html", "utf-8",
                null);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which does the
     * network and JSON work on a worker thread.
     */
    private class DownloadJsonAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            ShowLoading(true);
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // Only the first argument passed to execute is used.
            String _url = strings[0];

            HttpClient http = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(_url);

            try
            {
                // When a caught exception is thrown, its stack trace is printed and null is
                // returned. onPostExecute still runs and shows whatever postwp holds.
                HttpResponse postResponse = http.execute(httpGet);
                HttpEntity entity = postResponse.getEntity();
                if (entity != null)
                {
                    String jsonString = EntityUtils.toString(entity);
                    LoadingPost(jsonString);
                }
            }
            catch (UnsupportedEncodingException uee)
            { uee.printStackTrace(); }
            catch (ClientProtocolException cpe)
            { cpe.printStackTrace(); }
            catch (IOException ioe)
            { ioe.printStackTrace(); }

            return null;
        }

        /**
         * Runs on the worker thread. "title" and "content" are required, because getString throws
         * JSONException if either is missing. "author.name", "modified" and the thumbnail URL are
         * read only when present.
         */
        private void LoadingPost(String jsonString)
        {

            try
            {
                JSONObject jsonpage = new JSONObject(jsonString);
                // A reply with no "status", or a status other than "ok", leaves postwp unchanged.
                if (jsonpage.has("status"))
                {
                    String status = jsonpage.getString("status");
                    if (status.equals("ok"))
                    {
                        JSONObject jsonpost = jsonpage.getJSONObject(type);
                        // The field is replaced before the required fields are read. A missing
                        // "title" or "content" therefore leaves it holding a fresh, mostly empty
                        // object.
                        postwp = new PostWp();
                        postwp.setTitle(jsonpost.getString("title"));

                        postwp.setContent(jsonpost.getString("content"));

                        if (jsonpost.has("author"))
                        {
                            JSONObject jsonAuthor = jsonpost.getJSONObject("author");
                            if (jsonAuthor.has("name"))
                            {
                                postwp.setAuthor(jsonAuthor.getString("name"));
                            }
                        }
                        if (jsonpost.has("modified"))
                            postwp.setDate(jsonpost.getString("modified"));

                        // Only the "blog-large" size is used, read from
                        // thumbnail_images.blog-large.url.
                        if (jsonpost.has("thumbnail_images"))
                        {
                            JSONObject jsonImages = jsonpost
                                    .getJSONObject("thumbnail_images");
                            if (jsonImages.has("blog-large"))
                            {
                                JSONObject jsonBlogLarge = jsonImages
                                        .getJSONObject("blog-large");
                                if (jsonBlogLarge.has("url"))
                                    postwp.setThumbnail(jsonBlogLarge.getString("url"));
                            }
                        }

                        if (postwp.getThumbnail() != null)
                        {
                            try
                            {
                                // The image is decoded here on the worker thread, so LoadPostWp
                                // can set it without network access. Any failure is ignored,
                                // leaving the bitmap null while the URL stays set.
                                InputStream is = new URL(postwp.getThumbnail()).openStream();
                                postwp.setBitmap(BitmapFactory.decodeStream(is));
                                is.close();
                            } catch (Exception ex){ }
                        }
                    }
                }
            }
            catch (JSONException e){ Log.e("JSON", "Erro no parsing do JSON", e); }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Runs on the UI thread once doInBackground returns, whether or not the fetch
            // succeeded.
            ShowLoading(false);
        }
    }
}
