/*
 * Forwards Message objects to two destinations. processMessage tags the payload with
 * MessageType.PV's name and hands its Gson JSON to SocketClient for a TCP host and port taken from
 * configuration. processResponse clears the payload's user name and type, fills missing attachment
 * fields with empty strings, marks the envelope as send_message and POSTs it as JSON to a
 * configured URL. Any failure during that post is rethrown as a MessageException with no code.
 */
package com.privofen.whatsapp.bo.impl;

import com.google.gson.Gson;
import com.privofen.whatsapp.bo.MessageBO;
import com.privofen.whatsapp.dto.Message;
import com.privofen.whatsapp.exception.MessageException;
import com.privofen.whatsapp.socket.client.SocketClient;
import com.privofen.whatsapp.socket.server.config.MessageType;
import com.privofen.whatsapp.socket.server.config.TypeMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class MessageBOImpl implements MessageBO{
	private static Logger log = LoggerFactory.getLogger(MessageBOImpl.class.getName());
	@Value("${inka.core.tcp.hots}")
	private String host;
	@Value("${inka.core.tcp-port}")
	private int port;
	@Value("${inka.whatsapp.send.url}")
	private String urlSend;
	@Autowired
	SocketClient socketClient;
	
	@Override
	public void processMessage(Message msj) throws MessageException {
		msj.getMsj().setType(MessageType.PV.getName());
		sendMessage(host, port, msj);
	}
	
	@Async
	public void sendMessage(String host,int port,Message message) {
		// Returns without waiting for delivery, because SocketClient.send queues the write on its
		// own thread pool; a null or empty host makes it a no-op.
		socketClient.send(host, port, new Gson().toJson(message));
		
	}

	@Override
	public void processResponse(Message msj) throws MessageException {
		// Gson leaves null fields out by default, so clearing user name and type removes them from
		// the posted JSON.
		msj.getMsj().setUserName(null);
		msj.getMsj().setType(null);
		// Attachment fields, unlike the two above, must appear in the JSON, so null becomes an
		// empty string, which Gson still writes.
		if(msj.getMsj().getAttachmentType() == null){
			msj.getMsj().setAttachmentType("");
		}
		
		if(msj.getMsj().getAttachmentName() == null){
			msj.getMsj().setAttachmentName("");
		}
		
		if(msj.getMsj().getAttachmentUrl() == null){
			msj.getMsj().setAttachmentUrl("");
		}
		
		msj.setType(TypeMessage.SEND_MESSAGE);
		String message = new Gson().toJson(msj);
		log.debug("send post http " + message + " to " + this.urlSend);
		// try-with-resources closes the client after each post; a new client is built for every
		// call.
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			
			HttpPost request = new HttpPost(this.urlSend);
		    // The body is encoded as UTF-8 to match the charset declared in the content-type
		    // header.
		    StringEntity params =new StringEntity(message,"UTF-8");
		    request.addHeader("content-type", "application/json; charset=utf-8");
            request.setEntity(params);

            HttpResponse response = httpClient.execute(request);
                  

            // handleResponse throws HttpResponseException for a status of 300 or above.
            int statusCode = response.getStatusLine().getStatusCode();
            String responseBody = new BasicResponseHandler().handleResponse(response);
            log.debug("statusCode : " + statusCode);
            log.debug("responseBody :" + responseBody);

        } catch (Exception ex) {
        	// Every failure, connection errors and error statuses included, reaches the caller as a
        	// MessageException without a code.
        	log.debug("error send post", ex);
        	throw new MessageException(null, ex.getMessage());
        }
	}

}
