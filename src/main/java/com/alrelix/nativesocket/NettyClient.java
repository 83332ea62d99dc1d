/*
 * Manages one TCP connection for Unity over Netty, with reads pulled on demand rather than
 * automatically. connect blocks until the channel is up, and the pipeline handlers turn outgoing
 * byte arrays into buffers and incoming buffers into byte arrays. Events reach Unity through the
 * game object and method names set by SetCallback. Incoming data is parked in receiveBuffer with
 * isReceiveDone set; Unity calls Recv to ask for the next chunk, waits for the recv callback, then
 * reads GetRecvBuffer.
 */
package com.alrelix.nativesocket;

import com.unity3d.player.UnityPlayer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyClient {
	private SocketChannel socketChannel;
	/**
	 * Buffer sizes are applied as socket options only on the next connect, so changing them leaves
	 * an open channel unchanged.
	 */
	private int RcvBufSize=65536;
	private int SndBufSize=32768;
	/**
	 * Holds only the latest chunk; each read replaces it.
	 */
	private byte[] receiveBuffer;
	private boolean isReceiveDone=false;
	static NettyClient instance;
	/**
	 * Static so the handlers can report through UnitySendMessage without a reference to the
	 * client; empty until SetCallback runs.
	 */
	public static String gameObjectName="";
	public static String connectCallback="";
	public static String sendCallback="";
	public static String recvCallback="";
	public static String closeCallback="";

	public static NettyClient GetInstance() {
		if(instance==null) {
			instance=new NettyClient();
		}
		return instance;
	}

	public static void UnitySendMessage(String callback,String message){
		UnityPlayer.UnitySendMessage(gameObjectName,callback,message);
	}

	public void Close() {
		if(Connected()) {
			socketChannel.close();
		}
	}
	public boolean Connected() {
		return socketChannel != null && socketChannel.isActive();
	}
	public boolean GetIsReceiveDone() {
		return isReceiveDone;
	}
	public int GetRcvBufSize() {
		return RcvBufSize;
	}
	public byte[] GetRecvBuffer() {
		return receiveBuffer;
	}
	public int GetSndBufSize() {
		return SndBufSize;
	}

	public void Recv() {
		// The flag is cleared first, so a poll sees false until the inbound handler stores the
		// next chunk.
		isReceiveDone=false;
		if(Connected()){
			// With AUTO_READ off, no data is read unless this call asks for it.
			socketChannel.read();
		}
	}

	public void Send(byte[] content) {
		if(Connected()) {
			// The raw array goes down the pipeline, where NettyClientOutHandler expects byte[];
			// when not connected the data is dropped.
			socketChannel.writeAndFlush(content);
		}
	}

	public void SetCallback(String obj,String connect,String send,String recv,String close) {
		gameObjectName=obj;
		connectCallback=connect;
		sendCallback=send;
		recvCallback=recv;
		closeCallback=close;
	}

	public void SetRcvBufSize(int size) {
		RcvBufSize=size;
	}
	public void SetRecvBuffer(byte[] recv) {
		receiveBuffer=recv;
		isReceiveDone=true;
	}
	public void SetSndBufSize(int size) {
		SndBufSize=size;
	}

	public void connect(String host, int port) {

		// Does nothing while a channel is active.
		if (!Connected()) {
			try {
				final EventLoopGroup workGroup = new NioEventLoopGroup();
				Bootstrap bootstrap = new Bootstrap();
				bootstrap.channel(NioSocketChannel.class);
				// Reads are triggered manually through Recv()
				bootstrap.option(ChannelOption.AUTO_READ, false);
				bootstrap.option(ChannelOption.SO_RCVBUF, RcvBufSize);
				bootstrap.option(ChannelOption.SO_SNDBUF, SndBufSize);
				bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
				bootstrap.group(workGroup);
				bootstrap.remoteAddress(host, port);
				bootstrap.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel socketChannel) throws Exception {
						socketChannel.pipeline().addLast(new NettyClientOutHandler());
						socketChannel.pipeline().addLast(new NettyClientInHandler());
						// Each connect has its own group: its threads end when this channel closes,
						// after a failed attempt too.
						socketChannel.closeFuture().addListener(new ChannelFutureListener() {
							@Override
							public void operationComplete(ChannelFuture future) throws Exception {
								workGroup.shutdownGracefully();
							}
						});
					}
				});
				// sync() blocks the calling thread until the attempt completes and rethrows a
				// failure, which the empty catch absorbs, leaving Connected() false.
				ChannelFuture future = bootstrap.connect(host, port).sync();
				if (future.isSuccess()) {
					socketChannel = (SocketChannel) future.channel();
					System.out.println("connect server  成功---------");
				} else {
					System.out.println("连接失败！");
					System.out.println("准备重连！");
					connect(host, port);
				}
			} catch (Exception e) {
			}
		}
	}
}
