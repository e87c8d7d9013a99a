// Stand-in for the game's pay-order server, which can't be had here: a small HTTP server on this
// machine that answers GET /payorder.market, the order request that QQBuyFunction sends, with the
// JSON that it reads. The request line is read from a plain socket, since the query holds raw
// { } [ ] : characters.
// Run: java -cp target/classes payorder.PayOrderServer PORT
package payorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayOrderServer implements Runnable {

	private static final Pattern ITEM = Pattern.compile("itemId:(-?\\d+),price:(-?\\d+)");

	private final ServerSocket socket;
	private int orders;

	public PayOrderServer(ServerSocket socket) {
		this.socket = socket;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("pay-order server on http://127.0.0.1:" + socket.getLocalPort());
		new PayOrderServer(socket).run();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				serve(client);
			} catch (IOException e) {
				System.err.println("pay-order server: " + e);
			}
		}
	}

	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		String status = "200 OK";
		String body;
		if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].startsWith("/payorder.market")) {
			status = "404 Not Found";
			body = "{\"ret\":404,\"msg\":\"not found\"}";
		} else {
			body = order(query(parts[1]));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	private static Map<String, String> query(String target) {
		Map<String, String> params = new HashMap<String, String>();
		int start = target.indexOf('?');
		if (start < 0) {
			return params;
		}
		for (String pair : target.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	private String order(Map<String, String> params) {
		for (String name : new String[] { "openid", "openkey", "contents" }) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				return "{\"ret\":1001,\"msg\":\"" + name + " is missing\"}";
			}
		}
		Matcher item = ITEM.matcher(params.get("contents"));
		if (!item.find()) {
			return "{\"ret\":1002,\"msg\":\"contents holds no item\"}";
		}
		orders++;
		String urlParams = "order=" + orders + "&uid=" + params.get("uid") + "&openid=" + params.get("openid")
				+ "&itemId=" + item.group(1) + "&price=" + item.group(2);
		return "{\"ret\":0,\"url_params\":\"" + urlParams.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

}
