/*
 * Success reply body; the tests expect the code "00" and the description "Success Proccess", in
 * that field order.
 */
package com.privofen.whatsapp.dto;

/**
 * Reply written to the peer as {"code":…,"description":…}.
 */
public class MessageDone {

	private String code;
	private String description;

	public void setCode(String code) {
		this.code = code;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
