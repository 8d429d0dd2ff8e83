/*
 * Gson-serialised envelope holding an app key, a user key, a DataMessage payload and a type
 * string; MessageBOImpl rewrites the payload and type before sending it on.
 */
package com.privofen.whatsapp.dto;

import com.google.gson.Gson;

public class Message {
	
	private String keyApp;
	private String userKey;
	private DataMessage msj;
	private String type;
	
	public String getKeyApp() {
		return keyApp;
	}
	public void setKeyApp(String keyApp) {
		this.keyApp = keyApp;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public DataMessage getMsj() {
		return msj;
	}
	public void setMsj(DataMessage msj) {
		this.msj = msj;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds a sample message with a PV payload and prints its Gson JSON to standard output,
	 * showing the shape the envelope takes when serialised.
	 */
	public static void main(String[] args) throws Exception {
		Message msg = new Message();
		msg.setKeyApp("12345");
		msg.setUserKey("4434");

		DataMessage data = new DataMessage();
		data.setMensajeTexto("hello word");
		data.setAttachmentType("");
		data.setAttachmentUrl("");
		data.setUserName("tesUsername");
		data.setType("PV");
		
		msg.setMsj(data);
		msg.setType("new_message");
		
		String json = new Gson().toJson(msg);
		System.out.println(json);
	}
	 
}
