/*
 * Sends one ConnectParam request with HttpURLConnection and returns the whole response body as
 * bytes. The URL comes from the param, but when the runonce.server system property is set, its
 * scheme, host and port replace the param's while the path and query are kept. Type 0 posts the
 * body as UTF-8 and any other type sends a GET. Any status but 200 raises N0000002, and any other
 * failure is logged and wrapped as N0000001. An opened connection is disconnected on every path.
 */
package cn.com.talvevo.mctk.net.executor;

import cn.com.talvevo.mctk.log.config.MLog;
import cn.com.talvevo.mctk.net.ConnectParam;
import cn.com.talvevo.mctk.net.exception.NetException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request over HTTP and answers the response body. When the server setting (system
 * property runonce.server) is set, the request goes to its scheme, host and port instead.
 */
public class HttpExecutor {

	private static final int TIMEOUT = 30000;

	public byte[] execute(ConnectParam param) throws NetException {
		HttpURLConnection conn = null;
		try {
			URI uri = URI.create(param.getUrl());
			String server = System.getProperty("runonce.server");
			if (server != null && server.length() > 0) {
				URI s = URI.create(server);
				uri = new URI(s.getScheme(), null, s.getHost(), s.getPort(), uri.getPath(), uri.getQuery(), null);
			}
			conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(param.getType() == 0 ? "POST" : "GET");
			if (param.getHeaderParams() != null) {
				for (Map.Entry<String, String> e : param.getHeaderParams().entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (param.getType() == 0 && param.getBodyParams() != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(param.getBodyParams().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new NetException("N0000002", "HTTP " + code + " from " + uri);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (NetException e) {
			throw e;
		} catch (Exception e) {
			MLog.e("HttpExecutor", "execute " + param.getUrl(), e);
			throw new NetException("N0000001", "network error: " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
