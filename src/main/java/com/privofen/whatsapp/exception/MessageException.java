/*
 * Checked exception with an optional error code; a null code reads back as
 * MessageCode.UNSUPPORTED_OPERATION's code, which ServerHandler sends to the peer.
 */
package com.privofen.whatsapp.exception;

import com.privofen.whatsapp.socket.server.config.MessageCode;

public class MessageException extends Exception{

	private String code = null;
	private String errorCode;
	
	public MessageException(String errorCode,String message){
		super(message);
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return errorCode == null ? MessageCode.UNSUPPORTED_OPERATION.getCode() : errorCode;
	}

	

}
