/*
 * Empty Spring configuration class; it declares no beans or settings.
 */
package com.privofen.whatsapp.socket.server.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class NettyConfig {
    
}
