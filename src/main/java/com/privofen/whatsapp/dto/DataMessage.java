/*
 * Holds the text, attachment fields, sender name and type of one inner message. Callers fill it
 * through setters, and only the attachment fields have getters.
 */
package com.privofen.whatsapp.dto;

/**
 * The inner msj of a Message; Gson maps field names straight to JSON keys.
 */
public class DataMessage {

	private String mensajeTexto;
	private String attachmentType;
	private String attachmentName;
	/**
	 * Gson omits null fields by default, so an attachment field that is never set leaves no key in
	 * the JSON at all.
	 */
	private String attachmentUrl;
	private String userName;
	private String type;

	public void setMensajeTexto(String mensajeTexto) {
		this.mensajeTexto = mensajeTexto;
	}
	public String getAttachmentType() {
		return attachmentType;
	}
	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}
	public String getAttachmentName() {
		return attachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	public String getAttachmentUrl() {
		return attachmentUrl;
	}
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setType(String type) {
		this.type = type;
	}
}
