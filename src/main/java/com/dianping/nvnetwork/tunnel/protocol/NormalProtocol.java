/*
 * Frames tunnel messages on a byte stream: write emits a flag byte, the UTF-8 payload and a zero
 * terminator, plus, for flags 100 to 199, a four-byte big-endian length and the body bytes. read
 * parses that layout back into a NormalProtocolData. Both methods synchronize on the instance, so
 * writes or reads on one protocol object are not interleaved. Subclasses decide whether and how to
 * log through loggable and log. A read result with flag -1 means end of stream, an oversized
 * payload or a truncated body.
 */
package com.dianping.nvnetwork.tunnel.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//---------------------------------------
//custom protocol
//[flag][payload][00]
//flags 100..199 are followed by [size:4 bytes][body]
//---------------------------------------
public abstract class NormalProtocol {
	public static final int Ping = 0;
	public static final int Register = 1;
	public static final int LoadBalance = 80;
	public static final int Request_Header = 101;
	public static final int Request_Body = 102;


	/**
	 * A Ping frame is a lone zero byte with no flag, which read sees as a terminator at offset 0
	 * and reports as flag 0. For any other flag, payload must be non-null because getBytes is
	 * called on it.
	 */
	public synchronized void write(OutputStream ops, int flag, String payload, byte[] buffer, int offset, int count) throws IOException {
		if(flag == Ping) { 
			ops.write(0);
			return;
		}

		// write flag, message
		ops.write(flag);
		byte[] payloadData = payload.getBytes("UTF-8");
		ops.write(payloadData);
		ops.write(0);

		if(flag >= 100 && flag < 200) {
			// write size
			ops.write((byte)(count >>> 24));
			ops.write((byte)(count >>> 16));
			ops.write((byte)(count >>> 8));
			ops.write((byte)count);
			// write body
			if(count > 0) {
				ops.write(buffer, offset, count);
			}
			if(loggable()) {
				log(">" + flag + payload + "   " + count + " bytes");
			}
		} else if(loggable()) {
			log(">" + flag + payload);
		}
	}

	public synchronized NormalProtocolData read(InputStream ips) throws IOException {
		NormalProtocolData protocolMessage = new NormalProtocolData();

		protocolMessage.payload.setLength(0);
		if(protocolMessage.out != null)protocolMessage.out.reset();

		// Index 0 holds the flag byte and the following indices hold the payload text until the
		// zero terminator.
		byte[] payload = new byte[4096];
		int offset = 0, value;
		while((value = ips.read()) != -1) {
			if(value == 0x00) {
				if(offset == 0) {
					protocolMessage.flag = 0;
					return protocolMessage;
				}
				// read flag
				int flag = payload[0] & 0xff;

				// handle payload
				String string = new String(payload, 1, offset - 1, "UTF-8");
				protocolMessage.payload.append(string);

				// check body
				if(flag >= 100 && flag < 200) {
					// read body size
					int b1 = ips.read();
					int b2 = ips.read();
					int b3 = ips.read();
					int b4 = ips.read();
					if(b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0)break;
					// Reassembles the big-endian length that write produced, so bytes 0, 0, 1, 44
					// give 300.
					int count = (b1 << 24) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8) | (b4 & 0xff);

					// 4m max
					if(count > (1024 * 1024 * 4))throw new IOException("buffer > 4m");

					// read body
					byte[] buffer = new byte[4096];
					// Reads in chunks of up to 4096 bytes and advances by the number actually
					// returned, so short reads are handled. If out is null, the body is consumed
					// and dropped.
					for(int position = 0,value2; position < count; position += value2) {
						value2 = ips.read(buffer, 0, Math.min(count - position, buffer.length));
						if(value2 == -1) {
							if(loggable()) {
								log("<EOF");
							}
							// A body cut off by end of stream yields flag -1, while the payload
							// text and the partial body read so far are kept.
							protocolMessage.flag = -1;
							return protocolMessage;
						}
						if(protocolMessage.out!=null)protocolMessage.out.write(buffer, 0, value2);
					}

					if(loggable()) {
						log("<" + flag + protocolMessage.payload + "   " + count + " bytes");
					}
				} else if(loggable()) {
					log("<" + flag + protocolMessage.payload);
				}

				protocolMessage.flag = flag;
				return protocolMessage;
			}
			// Stops once 4095 bytes (the flag plus 4094 payload bytes) are stored without a
			// terminator, and the frame is then reported as flag -1.
			if(offset == payload.length - 1) {
				if(loggable()) {
					log("<OVERFLOW");
				}
				protocolMessage.flag = -1;
				return protocolMessage;
			}
			payload[offset] = (byte)value;
			offset++;
		}

		if(loggable()) {
			log("<EOF");
		}
		protocolMessage.flag = -1;

		return protocolMessage;
	}

	public abstract boolean loggable();
	public abstract void log(String msg);

	public static class NormalProtocolData {
		public int flag = -1;
		public ByteArrayOutputStream out = new ByteArrayOutputStream();
		public StringBuilder payload = new StringBuilder();

		/**
		 * True for any ended or broken read. Closing a ByteArrayOutputStream has no effect, so its
		 * bytes stay readable afterward.
		 */
		public boolean isBreak(){
			if(flag==-1){
				try {
					if(out!=null)out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}

		public void close(){
			try {
				if(out!=null)out.close();
			}catch (Exception e){
			}
		}
	}
}
