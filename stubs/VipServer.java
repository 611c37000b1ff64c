// Stand-in for the VIP server, for running this project here; it is not the real server. It keeps
// VIP periods and order ids in memory and answers SX_VIPINFO, SX_OPENVIP and SXBUYLIBAO.
// Start: java stubs/VipServer.java PORT KEY
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;

public class VipServer {
	static byte[] key;
	static final Map<String, LocalDate[]> periods = new HashMap<>();
	static final Set<String> orders = new HashSet<>();

	public static void main(String[] args) throws Exception {
		key = Arrays.copyOf(args[1].getBytes(), 16);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			while (true) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					byte[] request = in.readNBytes(Integer.parseInt(new String(in.readNBytes(4))));
					socket.getOutputStream().write(reply(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Header (the request's command), then for a signed, known command the code and the signature. */
	static byte[] reply(byte[] request) throws Exception {
		int n = request.length - 32;
		String text = new String(request, StandardCharsets.ISO_8859_1);
		String reply = text.substring(10, 20);
		String code = sign(Arrays.copyOf(request, n)).equalsIgnoreCase(text.substring(n))
				? answer(reply.trim(), text.substring(20, n)) : null;
		if (code != null) {
			reply += code;
			reply += sign(reply.getBytes());
		}
		return (String.format("%04d", reply.length()) + reply).getBytes();
	}

	static String answer(String command, String body) {
		LocalDate today = LocalDate.now();
		switch (command) {
		case "SX_OPENVIP":
			int months = Integer.parseInt(field(body, 50, 52));
			if (!orders.add(field(body, 52, 72))) return "01";
			String to = field(body, 20, 40);
			LocalDate[] period = periods.get(to);
			if (period == null || period[1].isBefore(today)) {
				period = new LocalDate[] {today, today};
				periods.put(to, period);
			}
			period[1] = period[1].plusMonths(months);
			return "00";
		case "SXBUYLIBAO":
			return orders.add(field(body, 60, 80)) ? "00" : "01";
		case "SX_VIPINFO":
			LocalDate[] dates = periods.get(field(body, 0, 20));
			if (dates == null) return "02";
			return (dates[1].isBefore(today) ? "01" : "00") + dates[0] + dates[1];
		default:
			return null;
		}
	}

	static String field(String body, int from, int to) {
		return body.substring(from, to).trim();
	}

	/** 32 hex characters: the MD5 of data followed by the key's first 16 bytes. */
	static String sign(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data);
		return HexFormat.of().formatHex(md5.digest(key));
	}
}
