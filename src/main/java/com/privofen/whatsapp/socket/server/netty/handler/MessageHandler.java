/*
 * Routes one incoming JSON text to the message business object. It reads the "type" field, then
 * has Gson parse the whole text into a Message and passes it to processMessage or processResponse.
 * A missing or unknown type becomes a MessageException carrying a MessageCode.
 */
package com.privofen.whatsapp.socket.server.netty.handler;

import com.google.gson.Gson;
import com.privofen.whatsapp.bo.MessageBO;
import com.privofen.whatsapp.dto.Message;
import com.privofen.whatsapp.exception.MessageException;
import com.privofen.whatsapp.socket.server.config.MessageCode;
import com.privofen.whatsapp.socket.server.config.TypeMessage;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageHandler {

	private static Logger log = LoggerFactory.getLogger(MessageHandler.class.getName());

	@Autowired
	MessageBO messageBO;

	public void proccess(String msgJson) throws MessageException {

		String type = null;

		try {
			// Malformed JSON, an absent "type" key or a non-string value all land in the catch and
			// become UNSPECIFIED_TYPE_FIELD.
			type = new JSONObject(msgJson).getString("type").toUpperCase();
		} catch (Exception e) {
			log.debug("error field type no found ", e);
			throw new MessageException(MessageCode.UNSPECIFIED_TYPE_FIELD.getCode(), e.getMessage());
		}

		// type is never null here, because every failure above throws, so the string switch cannot
		// hit a null.
		switch (type) {
		case TypeMessage.NEW_MESSAGE:
			messageBO.processMessage(new Gson().fromJson(msgJson, Message.class));
			break;
		case TypeMessage.RESPONSE_MESSAGE:
			messageBO.processResponse(new Gson().fromJson(msgJson, Message.class));
			break;
		default:
			// A readable type that matches neither constant is reported as TYPE_NOT_FOUND.
			throw new MessageException(MessageCode.TYPE_NOT_FOUND.getCode(), "There is no type");
		}
	}
}
