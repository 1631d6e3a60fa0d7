/*
 * Stand-in for the multipart string request that was added to Volley's toolbox beside Volley
 * (Volley itself has none): a Request<String> whose string fields and files MultiPartStack sends
 * as multipart/form-data, written from HttpUtil.upload.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiPartStringRequest extends Request<String> {

	private final Listener<String> mListener;

	public MultiPartStringRequest(int method, String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/**
	 * The form's string fields, name to value; none by default.
	 */
	public Map<String, String> getStringUploads() {
		return null;
	}

	/**
	 * The files to send: each map's key is the form field name of its file; none by default.
	 */
	public ArrayList<HashMap<String, File>> getFileUploadList() {
		return null;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
