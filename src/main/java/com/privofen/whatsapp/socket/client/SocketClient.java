/*
 * Sends strings to a TCP host in the background. send wraps each delivery in a task on a shared
 * fixed-size thread pool, and when the first attempt fails, the same worker makes up to the
 * configured number of further attempts. Each attempt opens a fresh SocketService connection with
 * the configured read timeout, and errors are only logged.
 */
package com.privofen.whatsapp.socket.client;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SocketClient {

	private static Logger log = LoggerFactory.getLogger(SocketClient.class.getName());

	@Value("${socket.client.retry}")
	private int retry;

	@Value("${socket.client.timeout}")
	private int timeout;

	@Value("${inka.whatsapp.socket.client.thread}")
	private int maxThread;

	/**
	 * Static, so every instance shares one pool; getExecutor creates it on first use with
	 * maxThread threads.
	 */
	private static ExecutorService executor = null;

	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(maxThread);
		}
		return executor;
	}

	public void send(String host, int port, String message) {
		// A null or empty host drops the message silently, without queuing a task.
		if (host == null || host.isEmpty()) {
			return;
		}

		Callable<Integer> task = () -> {
			try {
				log.debug("send message \n" + message);
				SocketService socket = new SocketService(host, port, timeout);
				socket.sendSocket(message);
			} catch (Exception e) {
				log.debug("error send message socket client ", e);
				retry(host, port, message);
			}
			return 1;
		};
		getExecutor().submit(task);
	}

	private void retry(String host, int port, String message) {
		int i = 0;
		// Example: with retry = 3 there are up to three more attempts after the first failure,
		// four in total; zero or a negative value means no retries. A success breaks out early.
		while (i < retry) {
			try {
				SocketService socket = new SocketService(host, port, timeout);
				socket.sendSocket(message);
				break;
			} catch (Exception e1) {
				log.debug("error send message socket client ", e1);
			}
			i++;
		}
	}

}
