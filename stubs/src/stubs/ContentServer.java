// Stand-in for the greeting cards' content server: serves a folder's files over HTTP on
// 127.0.0.1 to the MIDlet, which reaches it as an HTTP proxy (absolute-form requests).
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: ContentServer <port> <folder>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ContentServer listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange, folder);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File folder) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		int status;
		File file = null;
		if (path.indexOf("..") >= 0) {
			status = 403;
		} else {
			file = new File(folder, path);
			status = file.isFile() ? 200 : 404;
		}
		System.out.println(method + " " + exchange.getRequestURI() + " " + exchange.getProtocol() + " -> " + status);
		System.out.flush();
		if (status != 200) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		long length = file.length();
		String type = path.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}
