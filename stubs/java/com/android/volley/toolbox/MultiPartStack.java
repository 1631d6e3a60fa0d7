/*
 * Stand-in for the multipart HttpStack that was added to Volley's toolbox beside Volley (Volley
 * itself has none): sends a MultiPartStringRequest as a multipart/form-data POST over
 * HttpURLConnection; any other request goes through Volley's HurlStack. Written from
 * HttpUtil.upload.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class MultiPartStack extends HurlStack {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartStringRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartStringRequest multiPart = (MultiPartStringRequest) request;
		String boundary = "----EforpFormBoundary" + System.currentTimeMillis();

		// The connection comes straight from createConnection, so HurlStack's openConnection step,
		// which sets its SSL socket factory on https connections when one was given, never runs
		// here.
		HttpURLConnection conn = createConnection(new URL(request.getUrl()));
		int timeoutMs = request.getTimeoutMs();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Always POST, whatever request.getMethod() gives, where HurlStack uses the request's own
		// method.
		conn.setRequestMethod("POST");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.addRequestProperty(header.getKey(), header.getValue());
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		Map<String, String> fields = multiPart.getStringUploads();
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.write((TWO_HYPHENS + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
				out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
				out.write(LINE_END.getBytes("UTF-8"));
			}
		}
		ArrayList<HashMap<String, File>> fileList = multiPart.getFileUploadList();
		if (fileList != null) {
			for (HashMap<String, File> files : fileList) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					out.write((TWO_HYPHENS + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
		}
		out.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();

		int code = conn.getResponseCode();
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), code, conn.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		// HurlStack takes getInputStream and falls back to the error stream only when that throws;
		// here the status code alone picks the stream.
		InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		entity.setContent(body);
		entity.setContentLength(conn.getContentLength());
		entity.setContentEncoding(conn.getContentEncoding());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}
}
