/*
 * Netty inbound handler, shared by all channels, that tracks each connected peer in
 * ChannelRepository keyed by remote address and answers each JSON message once. channelRead
 * ignores input that isn't a JSON object or array. It passes valid text to MessageHandler.proccess
 * and writes back a DONE MessageDone or a MessageError as Gson JSON, then closes the channel.
 * channelInactive removes the peer from the repository. Exceptions raised in the pipeline are
 * logged and close the connection.
 */
package com.privofen.whatsapp.socket.server.netty;

import com.google.gson.Gson;
import com.privofen.whatsapp.dto.MessageDone;
import com.privofen.whatsapp.dto.MessageError;
import com.privofen.whatsapp.exception.MessageException;
import com.privofen.whatsapp.socket.server.config.MessageCode;
import com.privofen.whatsapp.socket.server.netty.handler.MessageHandler;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.ReadTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Sharable lets this single Spring bean sit in every channel's pipeline, so it must keep no
 * per-connection state in fields.
 */
@Component
@ChannelHandler.Sharable
public class ServerHandler extends ChannelInboundHandlerAdapter {

    private static Logger log = LoggerFactory.getLogger(ServerHandler.class.getName());

    @Autowired
    private ChannelRepository channelRepository;
    
    @Autowired
    MessageHandler handler;

    @Override /**Hook method that callback when this handler is added to ChannelHandlerContext-ChannelPipeline */
    public void handlerAdded(ChannelHandlerContext ctx) {
    }

    @Override /**Hook method that callback when this handler is removed from ChannelHandlerContext-ChannelPipeline */
    public void handlerRemoved(ChannelHandlerContext ctx) {
    }

    @Override /*callback when context is activated*/
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Assert.notNull(this.channelRepository,"[Assertion failed] - ChannelRepository is required; it must not be null");
        // Passes the activation event on to later handlers before the channel is registered.
        ctx.fireChannelActive();

        if (log.isDebugEnabled()) {
            log.debug(ctx.channel().remoteAddress() + "");
        }

        // The key is the remote address string; channelInactive must build the same key to remove
        // the entry.
        String channelKey = ctx.channel().remoteAddress().toString();
        this.channelRepository.put(channelKey, ctx.channel());
        if (log.isDebugEnabled()) {
            log.debug("Binded Channel Count is {}", this.channelRepository.size());
        }
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast requires the message to arrive already decoded as a String; non-JSON input gets
        // no reply, and this method does not close the channel.
        String stringMessage = (String) msg;   
        if(!isJSONValid(stringMessage)){
        	return;
        }
        
        try {        
        	MessageDone messageDone = new MessageDone();
        	messageDone.setCode(MessageCode.DONE.getCode());
        	messageDone.setDescription("Success Proccess");
        	// DONE is written only once proccess returns, so a failure reaches the peer as an error
        	// instead. Every write adds a listener that closes the channel once the flush completes.
        	handler.proccess(stringMessage);
        	channelWrite(ctx,messageDone);
        	
        }catch (MessageException ex) {
        	log.error("error al validar peticion {} ", ex);
        	MessageError messageError = new MessageError();
        	// getErrorCode substitutes the UNSUPPORTED_OPERATION code when the exception carries
        	// none.
        	messageError.setCode(ex.getErrorCode());
        	messageError.setDescription(ex.getMessage());
         	channelWrite(ctx,messageError);
		}catch(Exception e){
			log.error("error al validar peticion {} ", e);
			// Other exceptions yield an error with a description but no code set.
			MessageError messageError = new MessageError();
			messageError.setDescription(e.getMessage());
         	channelWrite(ctx,messageError);
		}finally {
			// Runs after the reply write has been issued, so the connection is closed whichever
			// branch ran.
			ctx.close();
		}

    }
    
	public void channelWrite(ChannelHandlerContext ctx, Object ob) {
		// Serialises the object with Gson and flushes it; the CLOSE listener closes the channel
		// when the write future completes, whether it succeeded or failed.
		ctx.writeAndFlush(new Gson().toJson(ob)).addListener(ChannelFutureListener.CLOSE);
	}

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Read timeouts also get a debug entry; every cause is logged as an error and the channel
        // is closed.
        if (cause instanceof ReadTimeoutException) {
            log.debug("Connection for {} timed out", ctx.channel().remoteAddress());
        }
        log.error(cause.getMessage(),cause);
        cause.printStackTrace();
        ctx.close();
    }

    @Override /*callback when context is deactivated*/
    public void channelInactive(ChannelHandlerContext ctx) {
        Assert.notNull(this.channelRepository,"[Assertion failed] - ChannelRepository is required; it must not be null");
        Assert.notNull(ctx,"[Assertion failed] - ChannelHandlerContext is required; it must not be null");

        // Must match the key built in channelActive, or the entry stays in the repository.
        String channelKey = ctx.channel().remoteAddress().toString();
        this.channelRepository.remove(channelKey);

        if (log.isDebugEnabled()) {
            log.debug("Binded Channel Count is " + this.channelRepository.size());
        }
    }
    
    /**
     * Same check as SocketService.isJSONValid: try an object first, then an array.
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
