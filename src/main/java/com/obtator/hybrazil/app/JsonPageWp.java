/*
 * Shows one page fetched as JSON. onCreate starts a background download, and the view shows a
 * loading layout until the page is complete, then a header image and the page HTML in a WebView.
 * The task replaces pagewp with the parsed page, and onPostExecute marks it complete and calls
 * ShowLoading; ShowLoading is the only caller of LoadPageWp, which fills the views. Because
 * ShowLoading also runs from onCreateView, the content appears whether the download finishes
 * before or after the view exists.
 */
package com.obtator.hybrazil.app;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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

public class JsonPageWp extends Fragment {

    /**
     * The completion flag is set true only in onPostExecute and decides whether ShowLoading
     * displays content. The field itself is replaced on the background thread by the parsed page.
     */
    private PageWp pagewp;

    // Inicializando os parâmetros
    public static JsonPageWp newInstance(String url) {
        JsonPageWp jsonpagewp = new JsonPageWp();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        jsonpagewp.setArguments(bundle);
        return jsonpagewp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagewp = new PageWp();
        String url = getArguments().getString("url");
        new DownloadJsonAsyncTask().execute(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagewp, container, false);
        LinearLayout layoutLoading = (LinearLayout) view.findViewById(R.id.layLoading);
        // Stretches the loading layout to fill the screen while the page loads.
        layoutLoading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WebView webView = (WebView) view.findViewById(R.id.webViewPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {});
        // The new view is passed directly because getView() still returns null inside
        // onCreateView.
        ShowLoading(view);
        return view;
    }

    public void ShowLoading(View view) {
        // When called with null, getView() is tried next; without any view it returns, and
        // onCreateView shows the state later.
        if (view == null) {
            view = getView();
            if (view == null)
                return;
        }
        LinearLayout layoutLoading = (LinearLayout) view.findViewById(R.id.layLoading);
        ScrollView layoutPage = (ScrollView) view.findViewById(R.id.layPage);
        if (!pagewp.getIsComplete()) {
            layoutPage.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.VISIBLE);
        } else {
            // Content is filled every time this runs after completion, so a recreated view also
            // gets it.
            LoadPageWp(view);
            layoutLoading.setVisibility(View.GONE);
            layoutPage.setVisibility(View.VISIBLE);
        }
    }

    private void LoadPageWp(View view) {
        if (pagewp.getThumbnail() != null) {
            ImageView imgTitlePage = (ImageView) view.findViewById(R.id.imgTitlePage);
            imgTitlePage.setImageBitmap(pagewp.getBitmap());
        }
        WebView webView = (WebView) view.findViewById(R.id.webViewPage);
        // getContent holds the page's "content" field as an HTML string.
        webView.loadDataWithBaseURL(null, pagewp.getContent(), "text/html", "utf-8", null);
    }

    private class DownloadJsonAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This can run before the view exists; ShowLoading then returns early and onCreateView
            // shows the loading layout instead.
            ShowLoading(getView());
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Only the first argument is used: the URL that onCreate read from the arguments.
            String urlString = strings[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlString);

            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if(entity != null) {
                    String jsonString = EntityUtils.toString(entity);
                    // A null entity or a network error leaves pagewp unchanged. onPostExecute
                    // still marks it complete, so the content area then shows whatever pagewp
                    // holds.
                    LoadingPage(jsonString);
                }
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }


            return null;
        }

        /**
         * Requires "status" to be "ok" and a "page" object with "title" and "content"; a missing
         * one throws before pagewp is replaced. The thumbnail, taken from
         * thumbnail_images.blog-large.url, is optional.
         */
        private void LoadingPage(String jsonString) {
            try {
                JSONObject jsonpage = new JSONObject(jsonString);
                if (jsonpage.has("status")) {
                    if (jsonpage.getString("status").equals("ok")) {
                        JSONObject page = jsonpage.getJSONObject("page");
                        String title = page.getString("title");
                        String content = page.getString("content");
                        String thumbnail = null;
                        if (page.has("thumbnail_images")) {
                            JSONObject objthumbnail = page.getJSONObject("thumbnail_images");
                            if (objthumbnail.has("blog-large")) {
                                objthumbnail = objthumbnail.getJSONObject("blog-large");
                                if (objthumbnail.has("url")) {
                                    thumbnail = objthumbnail.getString("url");
                                }
                            }
                        }
                        // pagewp is replaced before the bitmap download. That download runs on
                        // this background thread, and any error leaves the bitmap unset.
                        pagewp = new PageWp(title, content, thumbnail);
                        if (thumbnail != null) {
                            try {
                                InputStream in = new URL(pagewp.getThumbnail()).openStream();
                                pagewp.setBitmap(BitmapFactory.decodeStream(in));
                                in.close();
                            } catch (Exception ignored) {}
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("JSON", "Erro no parsing do JSON", e);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Marks the page complete even when the download or parsing failed, so the loading
            // layout is always replaced.
            pagewp.setIsComplete(true);
            ShowLoading(getView());
        }
    }
}
