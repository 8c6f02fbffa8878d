/*
 * Checks that HttpService sends every request to the server named by the runonce.server system
 * property. A local HttpServer on a free port records each request's path, query and Authorization
 * header and answers with a fixed nine-byte body. The property is pointed at that server around
 * the calls and restored afterwards. One call saves the download through the observer's saveFile
 * with progress reporting; the other reads the body as text.
 */
package com.fenvero.runonce.core.http;

import static org.junit.Assert.assertEquals;

import com.callavex.base.rxhttp.download.DownloadApi;
import com.callavex.base.rxhttp.download.FileDownLoadObserver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void requestsGoToTheServerSettingWithTheirPathQueryAndHeaders() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port; the second 0 keeps the default connection
        // backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each entry joins the URI as received with the header, so the final assertion
                // checks both at once.
                seen.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
                byte[] body = "file body".getBytes(StandardCharsets.UTF_8);
                // Sending the exact length gives the response a Content-Length header instead of
                // chunked encoding.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The previous value is kept so the finally block can put it back, or clear the property
        // when there was none, leaving the setting for other tests unchanged.
        String setting = System.getProperty("runonce.server");
        System.setProperty("runonce.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            DownloadApi api = HttpService.getApi(DownloadApi.class);
            final List<Integer> progress = new ArrayList<>();
            final FileDownLoadObserver<File> observer = new FileDownLoadObserver<File>() {
                public void onDownLoadSuccess(File file) {
                }

                public void onDownLoadFail(Throwable throwable) {
                }

                public void onProgress(int percent, long total) {
                    progress.add(percent);
                }
            };
            // Downloads land under a Download folder inside the rule's temporary root, which JUnit
            // deletes after the test.
            final String dir = new File(folder.getRoot(), "Download").getPath();
            // the body is read while the request is live, as the download handler does
            File file = api.downLoadFileWithAuth("token-1", "https://files.example:9443/doc/a.pdf?v=2")
                    .map(body -> observer.saveFile(body, dir, "a.pdf")).blockingFirst();
            // saveFile returns the written file, and its bytes must match the body the server
            // sent.
            assertEquals("file body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Only the last progress report is checked, and it must reach 100.
            assertEquals(100, (int) progress.get(progress.size() - 1));

            // a path on the base URL keeps the base's path
            api.downLoadFileWithAuth("token-2", "enchiridion/x").map(body -> body.string()).blockingFirst();
            // The absolute URL's scheme, host and port give way to the server setting while its
            // path and query survive; the relative path resolves under the base URL's /Affairs/
            // path.
            assertEquals("[/doc/a.pdf?v=2 token-1, /Affairs/enchiridion/x token-2]", seen.toString());
        } finally {
            if (setting == null) {
                System.clearProperty("runonce.server");
            } else {
                System.setProperty("runonce.server", setting);
            }
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
