/*
 * Tests the failure paths without Spring. MessageHandler.proccess is called directly and must
 * throw a MessageException whose code says why the input could not be routed. SocketService is run
 * against a plain ServerSocket to show that a reply arriving in two separate writes is still read
 * whole.
 */
package com.privofen.whatsapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import com.privofen.whatsapp.exception.MessageException;
import com.privofen.whatsapp.socket.client.SocketService;
import com.privofen.whatsapp.socket.server.config.MessageCode;
import com.privofen.whatsapp.socket.server.netty.handler.MessageHandler;

import org.junit.jupiter.api.Test;

class ErrorPathsTest {

	static String codeOf(String json) {
		// assertThrows returns the thrown exception, so this helper fails the test if proccess
		// returns normally and otherwise yields the error code.
		return assertThrows(MessageException.class, () -> new MessageHandler().proccess(json)).getErrorCode();
	}

	@Test
	void messageHandlerRejectsWhatItCannotRoute() {
		assertEquals(MessageCode.TYPE_NOT_FOUND.getCode(), codeOf("{\"type\":\"other\"}"));
		assertEquals(MessageCode.UNSPECIFIED_TYPE_FIELD.getCode(), codeOf("{\"keyApp\":\"k\"}"));
		// Text that is not JSON gets the same code as JSON that has no type field.
		assertEquals(MessageCode.UNSPECIFIED_TYPE_FIELD.getCode(), codeOf("not json"));
	}

	@Test
	void exceptionWithoutCodeReportsUnsupportedOperation() {
		// A null code falls back to "99".
		assertEquals(MessageCode.UNSUPPORTED_OPERATION.getCode(), new MessageException(null, "x").getErrorCode());
	}

	@Test
	void socketServiceReadsAReplySplitInTwo() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Thread core = new Thread(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					// The core discards the request up to \r or end of stream before it replies.
					for (int c = 0; c != '\r' && c != -1; c = in.read()) {
					}
					OutputStream out = socket.getOutputStream();
					out.write("{\"a\":".getBytes());
					out.flush();
					// The pause makes the halves arrive as separate reads; a client that stopped
					// after the first read would return only {"a":.
					Thread.sleep(300);
					out.write("1}".getBytes());
					out.flush();
					// Held open until the client closes, so only a whole reply ends the read.
					in.read();
				} catch (Exception e) {
				}
			});
			core.start();
			assertEquals("{\"a\":1}", new SocketService("localhost", server.getLocalPort(), 3000).sendSocket("m"));
			core.join();
		}
	}
}
