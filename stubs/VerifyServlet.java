// Stand-in for the app's verification server: instead of texting the code to the phone, it prints it here.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

public class VerifyServlet {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		SecureRandom random = new SecureRandom();
		server.createContext("/YuanLaiAiAppServers/verify_servlet", exchange -> {
			String telnumber = exchange.getRequestURI().getQuery().replaceFirst(".*telnumber=([^&]*).*", "$1");
			byte[] code = String.format("%06d", random.nextInt(1000000)).getBytes();
			System.out.println(telnumber + ": " + new String(code));
			exchange.sendResponseHeaders(200, code.length);
			exchange.getResponseBody().write(code);
			exchange.close();
		});
		server.start();
	}
}
