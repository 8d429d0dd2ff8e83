/*
 * Starts the Spring Boot context; its component scan covers this package and subpackages, so
 * TcpServer comes up here.
 */
package com.privofen.whatsapp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class WhatsappApplication {

	public static void main(String[] args) {
		SpringApplication.run(WhatsappApplication.class, args);
	}
}
