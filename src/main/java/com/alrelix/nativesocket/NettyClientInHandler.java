/*
 * Turns inbound channel events into Unity messages: activation goes to the connect callback,
 * deactivation to the close callback, and each read chunk is copied out, stored on the NettyClient
 * singleton, then announced through the recv callback. The remaining events are only logged.
 */
package com.alrelix.nativesocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class NettyClientInHandler extends ChannelInboundHandlerAdapter{
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		NettyClient.UnitySendMessage(NettyClient.connectCallback,"channelActive");
	}
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		NettyClient.UnitySendMessage(NettyClient.closeCallback,"channelInactive");
	}
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception{
		ByteBuf result = (ByteBuf) msg;
		// The array matches the readable size; a 1200-byte chunk yields a 1200-byte array.
		byte[] bytes = new byte[result.readableBytes()];
		result.readBytes(bytes);
		// The bytes are copied out, so the pooled buffer goes back now.
		result.release();
		// Stored before notifying, so Unity reads the fresh chunk when the message arrives.
		NettyClient.GetInstance().SetRecvBuffer(bytes);
		NettyClient.UnitySendMessage(NettyClient.recvCallback,"channelRead");
	}
	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		System.out.println("NettyClientInHandler--channelReadComplete:");
	}
	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
		System.out.println("NettyClientInHandler--channelUnregistered:");
	}
	@Override
	public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
		System.out.println("NettyClientInHandler--channelWritabilityChanged:");
	}
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Only flushes; the exception is neither logged nor passed on.
		ctx.flush();
	}
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		System.out.println("NettyClientInHandler--userEventTriggered:");
	}
}
