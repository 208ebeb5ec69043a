package com.obtator.hybrazil.app.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpConnectionUtil {

	/**
	 * Posts the GCM registration id as the form field "regId" and returns the answer's body. Any
	 * status other than 200 is an IOException, so the id is not stored and is sent again later.
	 */
	public static String sendRegistrationIdToBackend(String url, String regId) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("regId", regId));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		HttpResponse response = httpClient.execute(httpPost);
		String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new IOException("Registration failed: " + response.getStatusLine() + " " + body);
		return body;
	}
}
