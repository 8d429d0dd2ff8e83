/*
 * Starts the whole application with a raw-socket core and a JDK HttpServer standing in for its
 * outside peers, then talks to the app's TCP port as a client would. Queues collect what each fake
 * receives, so tests can wait for the app's forwarding. The tests cover forwarding a new message
 * to the core as PV, posting a response message to the send URL, silence on non-JSON input, the
 * SocketClient retry and the sample output of Message.main.
 */
package com.privofen.whatsapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.privofen.whatsapp.dto.Message;
import com.privofen.whatsapp.socket.client.SocketClient;
import com.privofen.whatsapp.socket.server.config.MessageCode;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Runs the program as Spring joins it, with an in-test core server and send API on free ports.
 */
@SpringBootTest
class WhatsappApplicationTest {

	/**
	 * The exact expected reply for a processed message.
	 */
	static final String DONE = "{\"code\":\"00\",\"description\":\"Success Proccess\"}";
	/**
	 * These are static because the static property method starts the fakes before any test
	 * instance exists; every test shares them.
	 */
	static final BlockingQueue<String> coreReceived = new LinkedBlockingQueue<>();
	static final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
	static ServerSocket core;
	static HttpServer sendApi;
	static int tcpPort;

	@Autowired
	SocketClient socketClient;

	/**
	 * Spring calls this before it builds the context, so both fakes are already listening and
	 * their ports are known when the beans start.
	 */
	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) throws IOException {
		core = startCore(false);
		sendApi = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		sendApi.createContext("/send", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posted.add(body);
			// A body that contains "fail" gets status 500; the -1 means the response has no body.
			exchange.sendResponseHeaders(body.contains("fail") ? 500 : 200, -1);
			exchange.close();
		});
		sendApi.start();
		// Opens a socket on port 0 only to learn a free port, then closes it so that Netty can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			tcpPort = free.getLocalPort();
		}
		registry.add("tcp.port", () -> tcpPort);
		registry.add("inka.core.tcp.hots", () -> "localhost");
		registry.add("inka.core.tcp-port", core::getLocalPort);
		registry.add("inka.whatsapp.send.url", () -> "http://localhost:" + sendApi.getAddress().getPort() + "/send");
	}

	/** A core that answers each message up to \r with JSON; if dropFirst, it closes its first connection unread. */
	static ServerSocket startCore(boolean dropFirst) throws IOException {
		ServerSocket server = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			// drop is a local copy, so only the first accepted connection is closed unread and
			// later ones are served.
			boolean drop = dropFirst;
			while (true) {
				try (Socket socket = server.accept()) {
					if (drop) {
						drop = false;
						continue;
					}
					InputStream in = socket.getInputStream();
					StringBuilder text = new StringBuilder();
					// Reads up to and including \r, or until end of stream, so the queued text
					// keeps the trailing \r.
					for (int c = 0; c != '\r' && (c = in.read()) != -1;) {
						text.append((char) c);
					}
					coreReceived.add(text.toString());
					// The reply carries no terminator; closing the socket at the end of the try
					// block is what ends the client's read.
					socket.getOutputStream().write("{\"ok\":true}".getBytes());
				} catch (IOException e) {
					// When accept fails, for example once the ServerSocket is closed, the thread
					// ends.
					return;
				}
			}
		});
		// Marked as a daemon so that the endless accept loop never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/**
	 * Sends the JSON with no terminator and leaves the socket open; the 5 s timeout stops a
	 * missing reply from hanging a test.
	 */
	static Socket send(String json) throws IOException {
		Socket socket = new Socket("localhost", tcpPort);
		socket.setSoTimeout(5000);
		socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		return socket;
	}

	static String reply(String json) throws IOException {
		try (Socket socket = send(json)) {
			// readAllBytes returns only at end of stream, so a passing test also shows the app
			// closed the connection after replying.
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void newMessageIsAcknowledgedAndForwardedToCoreAsPv() throws Exception {
		assertEquals(DONE, reply("{\"keyApp\":\"k\",\"userKey\":\"u\",\"msj\":{\"mensajeTexto\":\"hi\"},\"type\":\"new_message\"}"));
		String received = coreReceived.poll(10, TimeUnit.SECONDS);
		// The core must receive the message terminated by \r; trim removes it before parsing.
		assertEquals('\r', received.charAt(received.length() - 1));
		JSONObject message = new JSONObject(received.trim());
		assertEquals("PV", message.getJSONObject("msj").getString("type"));
		assertEquals("hi", message.getJSONObject("msj").getString("mensajeTexto"));
	}

	@Test
	void responseMessageIsPostedToSendUrl() throws Exception {
		assertEquals(DONE, reply("{\"keyApp\":\"k\",\"msj\":{\"mensajeTexto\":\"hi\",\"userName\":\"ann\",\"type\":\"PV\","
				+ "\"attachmentUrl\":\"http://files/a.png\"},\"type\":\"RESPONSE_MESSAGE\"}"));
		JSONObject body = new JSONObject(posted.poll(10, TimeUnit.SECONDS));
		assertEquals("send_message", body.getString("type"));
		JSONObject msj = body.getJSONObject("msj");
		// The posted msj drops userName and type, and it gains empty attachmentType and
		// attachmentName values although the request left them out.
		assertFalse(msj.has("userName"));
		assertFalse(msj.has("type"));
		assertEquals("", msj.getString("attachmentType"));
		assertEquals("", msj.getString("attachmentName"));
		assertEquals("http://files/a.png", msj.getString("attachmentUrl"));
		// Lower-case type is routed too, and the "fail" text makes the send API answer 500, so the
		// reply carries code 99.
		JSONObject error = new JSONObject(reply("{\"msj\":{\"mensajeTexto\":\"fail\"},\"type\":\"response_message\"}"));
		assertEquals(MessageCode.UNSUPPORTED_OPERATION.getCode(), error.getString("code"));
	}

	@Test
	void textThatIsNotJsonGetsNoReply() throws Exception {
		try (Socket socket = send("not json")) {
			socket.setSoTimeout(1000);
			// No reply comes and the connection stays open, so the read times out after 1 s rather
			// than reaching end of stream.
			assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
		}
	}

	@Test
	void socketClientRetriesWhenCoreDropsTheFirstConnection() throws Exception {
		try (ServerSocket flaky = startCore(true)) {
			// The core closes the first connection unread, so the message can reach the queue only
			// through a second connection.
			socketClient.send("localhost", flaky.getLocalPort(), "retried");
			assertEquals("retried\r", coreReceived.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void messageMainPrintsSampleJson() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures stdout to compare the printed sample; finally restores it even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			Message.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// attachmentName is absent here because the sample never sets it.
		assertEquals("{\"keyApp\":\"12345\",\"userKey\":\"4434\",\"msj\":{\"mensajeTexto\":\"hello word\",\"attachmentType\":\"\","
				+ "\"attachmentUrl\":\"\",\"userName\":\"tesUsername\",\"type\":\"PV\"},\"type\":\"new_message\"}", out.toString().trim());
	}
}
