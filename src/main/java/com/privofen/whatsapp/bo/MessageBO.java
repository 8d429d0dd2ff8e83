/*
 * Two operations on a Message, each able to fail with MessageException; the implementation sends
 * them to different destinations.
 */
package com.privofen.whatsapp.bo;

import com.privofen.whatsapp.dto.Message;
import com.privofen.whatsapp.exception.MessageException;

public interface MessageBO {
	
	public void processMessage(Message msj) throws MessageException;
	
	public void processResponse(Message msj) throws MessageException;

}
