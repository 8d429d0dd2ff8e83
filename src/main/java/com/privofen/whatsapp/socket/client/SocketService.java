/*
 * One-shot TCP exchange. The constructor connects and sets the read timeout. sendSocket writes the
 * message with a trailing carriage return, then reads 512-byte chunks until the accumulated text
 * parses as a JSON object or array or the stream ends. It closes the socket on every path, so an
 * instance serves a single send.
 */
package com.privofen.whatsapp.socket.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketService{

	private static final Logger logger = LoggerFactory.getLogger(SocketService.class.getName());

	private final Socket socket;
	private final InputStream is;
	private final OutputStream os;
	


	public SocketService(String host, Integer port, int timeout)
			throws SocketTimeoutException, IOException, ConnectException {
		this.socket = new Socket(host, port);
		logger.debug("Connecting to the server"+host+":"+port);
		// Each blocking read then throws SocketTimeoutException after timeout milliseconds; 0
		// waits indefinitely.
		this.socket.setSoTimeout(timeout);
		this.is = socket.getInputStream();
		this.os = socket.getOutputStream();
		logger.debug("Client connected correctly !.");
	}

	public void close() throws Exception {
		logger.debug("Closing connection with the server ..");
		this.socket.close();
		logger.debug("Connection closed successfully !.");
	}
	
	
	


	public String sendSocket(String message) throws Exception {
		StringBuffer respuesta = new StringBuffer();	
		try {		
			
			// The message ends with a carriage return and is sent as bytes in the platform default
			// charset.
			message += '\r';			
			os.write(message.getBytes());
			os.flush();
			byte[] buffer = new byte[512];
			int len;
			while ((len = is.read(buffer)) != -1) {
				respuesta.append(new String(buffer, 0, len));
				// Parsing the whole buffer after each chunk stops reading as soon as a complete
				// JSON reply has arrived, without waiting for the peer to close the stream.
				if(isJSONValid(respuesta.toString()))
					break;
			}
			// End of stream with nothing read counts as a failure, which SocketClient treats as a
			// reason to retry.
			if (respuesta.length() == 0) {
				throw new Exception("The response was not received.");
			}
			logger.debug("response :\n " + respuesta);		
			
		}finally {
			close();
		}
		return respuesta.toString();
	}
    /**
     * Accepts text that org.json can parse as an object or, failing that, as an array.
     */
    public boolean isJSONValid(String data) {
        try {
            new JSONObject(data);
        } catch (JSONException ex) {
            try {
                new JSONArray(data);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
