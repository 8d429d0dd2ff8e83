/*
 * Two-digit string codes; the tests compare reply and MessageException codes against getCode(),
 * not against the enum names.
 */
package com.privofen.whatsapp.socket.server.config;

/**
 * Result codes sent back to the peer in MessageDone and MessageError.
 */
public enum MessageCode {
	DONE("00"),
	UNSPECIFIED_TYPE_FIELD("01"),
	TYPE_NOT_FOUND("02"),
	UNSUPPORTED_OPERATION("99");

	private final String code;

	MessageCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
