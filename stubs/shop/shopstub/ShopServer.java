/*
 * Stand-in for the shop server, which cannot be had here: a small working server on 127.0.0.1 that
 * answers the app's data_store/*.php requests and serves the images under /mt_market/, all from
 * the data files in stubs/shop/data. Started by the tests and by the start command.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ShopServer
{
	static final File Data = new File("stubs/shop/data");
	static final int Page_Size = 3;	//每页详情条数

	private static HttpServer server;

	/** Starts the server on a free port and returns its address, e.g. "http://127.0.0.1:40123". */
	public static String start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data_store/get_mt_product_list.php", ex -> reply(ex, 200, String.join("#", Lines("products.txt")).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/data_store/get_mt_product_detailed.php", ShopServer::Detail);
		server.createContext("/mt_market/", ShopServer::Image);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void stop()
	{
		server.stop(0);
	}

	/** The entries of the posted ProductID on page Offset, joined by "#". */
	static void Detail(HttpExchange ex) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String prefix = form.get("ProductID") + "|";
		List<String> entries = Lines("details.txt").stream().filter(line -> line.startsWith(prefix))
				.map(line -> line.substring(prefix.length())).skip(Page_Size * Long.parseLong(form.get("Offset")))
				.limit(Page_Size).collect(Collectors.toList());
		reply(ex, 200, String.join("#", entries).getBytes(StandardCharsets.UTF_8));
	}

	/** /mt_market/<Sub_Path>/<Pic>, the app asks with a doubled slash after mt_market. */
	static void Image(HttpExchange ex) throws IOException
	{
		File file = new File(Data, ex.getRequestURI().getPath().substring("/mt_market/".length()));
		if(file.isFile())
			reply(ex, 200, Files.readAllBytes(file.toPath()));
		else
			reply(ex, 404, new byte[0]);
	}

	static List<String> Lines(String name) throws IOException
	{
		return Files.readAllLines(new File(Data, name).toPath());
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
