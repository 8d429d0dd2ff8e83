/*
 * Runs a Netty TCP server tied to the Spring bean lifecycle. start binds once the bean has been
 * injected, and stop releases both event loop groups at context shutdown. The single boss thread
 * accepts connections and hands each one to the worker group for its I/O. Every accepted channel
 * gets its own decoder and encoder, but all channels share one handler instance.
 */
package com.privofen.whatsapp.socket.server.netty;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Binds the TCP server on tcp.port when the context starts; each channel decodes its input to String
 * for the shared ServerHandler.
 */
@Component
public class TcpServer {

	private static Logger log = LoggerFactory.getLogger(TcpServer.class.getName());

	@Value("${tcp.port}")
	private int port;

	@Autowired
	private ServerHandler serverHandler;

	private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
	private final EventLoopGroup workerGroup = new NioEventLoopGroup();

	@PostConstruct
	public void start() throws InterruptedException {
		// sync() blocks until the bind completes and rethrows a failure, such as a port already in
		// use, which aborts context startup.
		new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// The order matters: inbound bytes are decoded to String before the
						// handler sees them, and Strings the handler writes pass through the
						// encoder.
						ch.pipeline().addLast(new StringDecoder(), new StringEncoder(), serverHandler);
					}
				}).bind(port).sync();
		log.info("TCP server listening on port {}", port);
	}

	@PreDestroy
	public void stop() {
		// shutdownGracefully returns a future at once; the groups finish closing in the
		// background.
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully();
	}
}
