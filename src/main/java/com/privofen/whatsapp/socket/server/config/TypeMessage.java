/*
 * String constants for message types; SEND_MESSAGE, lower case unlike the others, is the type
 * MessageBOImpl puts on messages it posts.
 */
package com.privofen.whatsapp.socket.server.config;

public class TypeMessage {
    public static final String NEW_MESSAGE = "NEW_MESSAGE";
    public static final String RESPONSE_MESSAGE = "RESPONSE_MESSAGE";    
    public static final String SEND_MESSAGE = "send_message";    
}
