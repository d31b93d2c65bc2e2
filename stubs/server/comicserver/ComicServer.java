/*
 * Stands in for the comic site's server, which can't be had. It reads the small catalogue in
 * stubs/server/catalogue (books.txt, page and logo pictures) and answers the app's DataManager:
 *   GET /books                                 every book with its own fields and logo address
 *   GET /detail?brief=B&page=P&sort=asc|desc  one page of a book's chapters, with the page count
 *   GET /chapter?id=D                          one chapter, its neighbours' ids and its pictures
 *   GET /pic/D/N.png, GET /logo/B.png          the picture files
 * Unknown books, chapters, pages and files answer 404.
 * Run: java stubs/server/comicserver/ComicServer.java [port] [catalogue folder]
 */
package comicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComicServer {
	/** Chapters a page of /detail. */
	static final int PAGE_SIZE = 12;

	/** A book of the catalogue; chapter n (from 1) has the id id * 1000 + n. */
	record Book(int id, int index, int chapters, int pages, String title, String search, String popular,
			String updateTime, String content) {
	}

	private final Map<Integer, Book> books = new LinkedHashMap<>();
	private final File dir;

	ComicServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "books.txt").toPath())) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			Book book = new Book(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					f[4], f[5], f[6], f[7], f[8]);
			books.put(book.id(), book);
		}
	}

	public static HttpServer start(int port, File dir) throws IOException {
		ComicServer comics = new ComicServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				comics.handle(exchange);
			} catch (IOException | RuntimeException e) {
				send(exchange, 404, "text/plain", "not found".getBytes());
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/catalogue");
		start(port, dir);
		System.out.println("comic server on http://127.0.0.1:" + port + "/ with " + dir);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		switch (path[0]) {
		case "books": {
			List<String> list = new ArrayList<>();
			for (Book book : books.values())
				list.add("{\"id\":" + book.id() + ",\"index\":" + book.index() + ",\"title\":\"" + book.title()
						+ "\",\"search\":\"" + book.search() + "\",\"popular\":\"" + book.popular() + "\",\"updateTime\":\""
						+ book.updateTime() + "\",\"content\":\"" + book.content() + "\",\"logo\":\"" + host + "logo/"
						+ book.id() + ".png\"}");
			sendJson(exchange, "{\"books\":[" + String.join(",", list) + "]}");
			break;
		}
		case "detail": {
			Book book = books.get(Integer.parseInt(query.get("brief")));
			int page = Integer.parseInt(query.get("page"));
			int pageCount = (book.chapters() + PAGE_SIZE - 1) / PAGE_SIZE;
			if (page < 1 || page > pageCount)
				throw new IllegalArgumentException("no page " + page);
			List<Integer> numbers = new ArrayList<>();
			for (int n = 1; n <= book.chapters(); n++)
				numbers.add(n);
			if ("desc".equals(query.get("sort")))
				Collections.reverse(numbers);
			List<String> details = new ArrayList<>();
			for (int n : numbers.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, numbers.size())))
				details.add(chapter(book, n, null));
			sendJson(exchange, "{\"pageNo\":" + page + ",\"pageCount\":" + pageCount + ",\"details\":["
					+ String.join(",", details) + "]}");
			break;
		}
		case "chapter": {
			int id = Integer.parseInt(query.get("id"));
			sendJson(exchange, chapter(books.get(id / 1000), id % 1000, host));
			break;
		}
		case "pic": {
			int id = Integer.parseInt(path[1]);
			int page = Integer.parseInt(path[2].replace(".png", ""));
			chapter(books.get(id / 1000), id % 1000, null);
			if (page < 1 || page > books.get(id / 1000).pages())
				throw new IllegalArgumentException("no page " + page);
			send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, "pages/" + page + ".png").toPath()));
			break;
		}
		case "logo":
			int brief = Integer.parseInt(path[1].replace(".png", ""));
			send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, "logo/" + brief + ".png").toPath()));
			break;
		default:
			throw new IllegalArgumentException("unknown " + path[0]);
		}
	}

	/** Chapter n of book as JSON, with its pictures' addresses on host when host isn't null. */
	private static String chapter(Book book, int n, String host) {
		if (n < 1 || n > book.chapters())
			throw new IllegalArgumentException("no chapter " + n);
		int id = book.id() * 1000 + n;
		StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"brief\":" + book.id() + ",\"index\":" + book.index()
				+ ",\"title\":\"第" + n + "话\",\"next\":\"" + (n < book.chapters() ? id + 1 : "")
				+ "\",\"before\":\"" + (n > 1 ? id - 1 : "") + "\"");
		if (host != null) {
			List<String> pictures = new ArrayList<>();
			for (int page = 1; page <= book.pages(); page++)
				pictures.add("{\"id\":" + page + ",\"url\":\"" + host + "pic/" + id + "/" + page + ".png\",\"name\":\""
						+ page + ".png\"}");
			json.append(",\"pictures\":[").append(String.join(",", pictures)).append("]");
		}
		return json.append("}").toString();
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
