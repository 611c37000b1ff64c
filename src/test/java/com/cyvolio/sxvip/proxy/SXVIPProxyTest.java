/*
 * Drives SXVIPProxy against a one-shot socket server on a background thread. The server captures
 * one length-prefixed request and writes a scripted reply in delayed pieces. frame rebuilds the
 * exact expected request so tests compare it byte for byte. The last test runs main in a child JVM
 * against a fixed port.
 */
package com.cyvolio.sxvip.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * Each test answers the proxy from a server inside the test, then checks the frame that arrived and
 * the result parsed from the reply.
 */
public class SXVIPProxyTest{

	/**
	 * frame signs with only the first 16 characters, so the tests expect the proxy to ignore the
	 * rest.
	 */
	private static final String KEY = "0123456789abcdefXYZ";
	/**
	 * Appended to scripted replies as their 32-character trailing signature; replies without it
	 * are the short ones.
	 */
	private static final String SIGNATURE = "abcdefabcdefabcdefabcdefabcdefab";

	/**
	 * Set by proxy. get waits for the server thread, so the captured frame is complete before it
	 * is compared.
	 */
	private CompletableFuture<String> arrived;

	/**
	 * Answers one connection with reply, written in pieces as a network may deliver it, and
	 * completes with the request frame that arrived.
	 */
	private CompletableFuture<String> serve(ServerSocket server, String reply) {
		return CompletableFuture.supplyAsync(() -> {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				// Four ASCII digits give the length of the rest; keeping them in request matches
				// frame, which includes them.
				String length = new String(in.readNBytes(4));
				String request = length + new String(in.readNBytes(Integer.parseInt(length)));
				byte[] data = (String.format("%04d", reply.length()) + reply).getBytes();
				OutputStream out = socket.getOutputStream();
				// Writes of 2 bytes, 6 bytes and the rest, 50 ms apart, split both the length
				// prefix and the header, so a single read would miss data; a 44-character reply
				// gives 48 bytes and a last write of 40.
				out.write(data, 0, 2);
				Thread.sleep(50);
				out.write(data, 2, 6);
				Thread.sleep(50);
				out.write(data, 8, data.length - 8);
				return request;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private SXVIPProxy proxy(String reply) throws Exception {
		ServerSocket server = new ServerSocket(0);
		arrived = serve(server, reply);
		return new SXVIPProxy("localhost", server.getLocalPort(), KEY, "G1");
	}

	/** The frame the proxy must send: length, game id, command, body, MD5 over them and 16 key bytes. */
	private static String frame(String command, String body) throws Exception {
		String signed = String.format("%-10s%-10s", "G1", command) + body;
		byte[] digest = MessageDigest.getInstance("MD5").digest((signed + KEY.substring(0, 16)).getBytes());
		// The length covers the signed text plus 32 hex digits but not its own four; a
		// 20-character body gives 10+10+20+32, so 0072.
		return String.format("%04d", signed.length() + 32) + signed + HexFormat.of().formatHex(digest);
	}

	@Test
	public void queryVipInfoSendsUserAndParsesDates() throws Exception {
		VIPInfoReturn info = proxy("SX_VIPINFO002026-01-012026-12-31" + SIGNATURE).queryVipInfo("u1");
		assertEquals(frame("SX_VIPINFO", String.format("%-20s", "u1")), arrived.get());
		assertEquals("00", info.getCode());
		assertEquals("2026-01-01", info.getBeginDate());
		assertEquals("2026-12-31", info.getEndDate());
	}

	@Test
	public void cashForVipSendsFixedFieldsAndReturnsCode() throws Exception {
		String code = proxy("SX_OPENVIP01" + SIGNATURE).cashForVip("from1", "to1", "300", "3", "order1");
		String body = String.format("%-20s%-20s%-10s%-2s%-20s", "from1", "to1", "300", "3", "order1");
		assertEquals(frame("SX_OPENVIP", body), arrived.get());
		assertEquals("01", code);
	}

	@Test
	public void cashForLiBaoSendsFixedFieldsAndReturnsCode() throws Exception {
		String code = proxy("SXBUYLIBAO00" + SIGNATURE).cashForLiBao("from1", "to1", "498", "JZWX", "order2");
		String body = String.format("%-20s%-20s%-10s%-10s%-20s", "from1", "to1", "498", "JZWX", "order2");
		assertEquals(frame("SXBUYLIBAO", body), arrived.get());
		assertEquals("00", code);
	}

	@Test
	public void shortReplyGivesNinetyNineAndNull() throws Exception {
		// A header with no code or signature makes the cash calls give 99 and the query give null.
		assertEquals("99", proxy("SX_OPENVIP").cashForVip("from1", "to1", "300", "3", "order1"));
		assertEquals("99", proxy("SXBUYLIBAO").cashForLiBao("from1", "to1", "498", "JZWX", "order2"));
		assertNull(proxy("SX_VIPINFO").queryVipInfo("u1"));
	}

	@Test
	public void otherCodeLeavesDatesEmpty() {
		// Parsing starts at the code; with 02 the dates stay empty instead of being read from the
		// bytes that follow.
		VIPInfoReturn info = new VIPInfoReturn(("022026-01-012026-12-31" + SIGNATURE).getBytes());
		assertEquals("02", info.getCode());
		assertEquals("", info.getBeginDate());
		assertEquals("", info.getEndDate());
	}

	/** main buys the sample gift pack from vip-test.example:48633, which stubs/hosts points here. */
	@Test
	public void mainPrintsGiftPackCode() throws Exception {
		// main connects to a fixed host and port, and jdk.net.hosts.file maps that name to this
		// machine, so the server must hold that port.
		try (ServerSocket server = new ServerSocket(48633)) {
			CompletableFuture<String> request = serve(server, "SXBUYLIBAO00" + SIGNATURE);
			Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-Djdk.net.hosts.file=stubs/hosts", "-cp", System.getProperty("java.class.path"),
					SXVIPProxy.class.getName()).redirectErrorStream(true).start();
			assertEquals("00", new String(main.getInputStream().readAllBytes()).trim());
			// The body sent by main follows the 10-character command directly and starts with this
			// value.
			assertTrue(request.get().contains("SXBUYLIBAO10000000000001"));
		}
	}
}
