/*
 * PV is the only inner type, and the core receives it as msj.type.
 */
package com.privofen.whatsapp.socket.server.config;

/**
 * Type of the inner message (msj.type) forwarded to the core server.
 */
public enum MessageType {
	PV;

	public String getName() {
		return name();
	}
}
