/*
 * Tracks the open channels in a concurrent map, so that Netty worker threads can add and remove
 * entries without extra locking. size reports the live count.
 */
package com.privofen.whatsapp.socket.server.netty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.channel.Channel;

import org.springframework.stereotype.Component;

/**
 * The open channels, keyed by the String that ServerHandler builds for each.
 */
@Component
public class ChannelRepository {

	private final Map<String, Channel> channels = new ConcurrentHashMap<>();

	public void put(String key, Channel channel) {
		// A second put under the same key replaces the earlier channel.
		channels.put(key, channel);
	}

	public void remove(String key) {
		channels.remove(key);
	}

	public int size() {
		return channels.size();
	}
}
