/*
 * Passes connect, disconnect and close straight through, and converts each byte[] written by
 * NettyClient.Send into a buffer that is written and flushed at once. Unity's send callback is
 * then told of the write.
 */
package com.alrelix.nativesocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.net.SocketAddress;

public class NettyClientOutHandler extends ChannelOutboundHandlerAdapter{
	@Override
	public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
		ctx.close(promise);
	}
	@Override
	public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress,
						ChannelPromise promise) throws Exception {
		ctx.connect(remoteAddress, localAddress, promise);
	}
	@Override
	public void disconnect(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
		ctx.disconnect(promise);
	}
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
	}
	/**
	 * Only logs; flushes from writeAndFlush stop here, while the ctx.flush in write goes on to the
	 * next outbound handler.
	 */
	@Override
	public void flush(ChannelHandlerContext ctx) throws Exception {
		System.out.println("NettyClientOutHandler--flush:");
	}
	@Override
	public void write(ChannelHandlerContext ctx, Object message, ChannelPromise promise) throws Exception {
		// Outgoing messages are raw byte arrays; wrap them in a ByteBuf
		byte[] bytes = (byte[]) message;
		// Allocated at exactly the array length, e.g. 64 bytes for a 64-byte message.
		ByteBuf byteBuf = ctx.alloc().buffer(bytes.length);
		byteBuf.writeBytes(bytes);
		ctx.write(byteBuf);
		ctx.flush();
		// Fires as soon as the write is queued and flushed, without waiting for the write to
		// complete.
		NettyClient.UnitySendMessage(NettyClient.sendCallback,"write");
	}
}
