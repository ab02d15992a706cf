/*
 * Encrypts outgoing MAPI request bodies and decrypts and parses response bodies with a block
 * cipher whose key and IV are derived once in the static block. encrypt swaps form and
 * gzip-wrapped request streams for MApiFormWrapper instances, which read, zero-pad and encrypt the
 * body only inside openStream. decrypt deciphers and inflates a response. getResult turns the
 * plain bytes into a DPObject, a DPObject array or a String, chosen by the first byte. Both
 * directions first try NativeHelper and fall back to javax.crypto.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.util.NativeHelper;
import com.dianping.nvnetwork.util.LazyInputStream;
import com.dianping.util.ChainInputStream;
import com.dianping.util.ConcatInputStream;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MapiProtocol {

	static {
		b.a("7ad320ba449020c7eb108f7bfd1a3345");
	}

	/**
	 * Full transformation name passed to Cipher.getInstance; its first three characters also name
	 * the key algorithm given to SecretKeySpec.
	 */
	private static final String cipherTransformation = new String(new char[] {
			0x41, 0x45, 0x53, 0x2f, 0x43, 0x42, 0x43, 0x2f, 0x4e, 0x6f, 0x50,
			0x61, 0x64, 0x64, 0x69, 0x6e, 0x67 });

	private static final byte[] aesKey;

	private static final byte[] aesIv;

	static {
		// Placeholder key material, decoded by a running XOR from the front
		byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		// Each key byte becomes the XOR of the seed 0x18 and every stored byte up to and including
		// it, so stored bytes 0x01, 0x02 would give 0x19, 0x1b.
		int k = 0x18;
		for (int i = 0; i < key.length; i++) {
			k ^= key[i] & 0xff;
			key[i] = (byte) k;
		}
		aesKey = key;

		// Placeholder IV material, decoded by a running XOR from the back
		byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		// The IV walk runs from the last byte down with seed 0x61, so the last byte depends only
		// on itself and the first byte on all sixteen.
		k = 0x61;
		for (int i = iv.length - 1; i >= 0; i--) {
			k ^= iv[i] & 0xff;
			iv[i] = (byte) k;
		}
		aesIv = iv;
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		byte[] out = null;
		// The native routine is tried only for whole 16-byte blocks. If NativeHelper.A is false,
		// the length is not a multiple of 16, or ndug returns null, the javax.crypto path below
		// runs instead. A native result is returned as is.
		if (data.length % 16 == 0 && NativeHelper.A) {
			out = NativeHelper.ndug(data, aesKey, aesIv);
		}
		if (out != null) {
			return out;
		}

		Cipher cipher = Cipher.getInstance(cipherTransformation);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey,
				cipherTransformation.substring(0, 3)),
				new IvParameterSpec(aesIv));
		// The deciphered bytes form a gzip stream, so they are inflated before returning.
		byte[] ungziped = cipher.doFinal(data);

		GZIPInputStream ungzip = new GZIPInputStream(
				new ByteArrayInputStream(ungziped));

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				16384);
		byte[] buf = new byte[4096];
		int r;
		// read returns -1 at end of stream, which ends the loop; 4 KB chunks are appended to a
		// buffer that starts at 16 KB and grows as needed.
		while ((r = ungzip.read(buf)) > 0) {
			byteArrayOutputStream.write(buf, 0, r);
		}

		ungzip.close();
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Only form and gzip-wrapped streams are wrapped for encryption. Inside a ConcatInputStream
	 * only MApiFormInputStream parts are wrapped, keeping their order, and any other stream is
	 * returned unchanged.
	 */
	public static InputStream encrypt(InputStream streamin) {
		if (streamin instanceof MApiFormInputStream
				|| streamin instanceof MapiGzipWarpInputStream) {
			LazyInputStream st = (LazyInputStream) streamin;
			return new MApiFormWrapper(st);
		} else if (streamin instanceof ConcatInputStream) {
			InputStream[] ins = ((ConcatInputStream) streamin).getStreams();
			InputStream[] outs = new InputStream[ins.length];
			for (int i = 0; i < ins.length; i++) {
				if (ins[i] instanceof MApiFormInputStream) {
					outs[i] = new MApiFormWrapper((MApiFormInputStream) ins[i]);
				} else {
					outs[i] = ins[i];
				}
			}
			// a ChainInputStream (a multipart upload) stays one: the request signing leaves it unread
			return streamin instanceof ChainInputStream ? new ChainInputStream(outs) : new ConcatInputStream(outs);
		} else {
			return streamin;
		}
	}

	public static Object getResult(byte[] b) {
		// The first byte is a type tag: 'A' for an array, 'S' for a short string, 'B' for a long
		// string, and anything else, including an empty array, for a single DPObject.
		if (b.length > 0 && b[0] == 'A') {
			return DPObject.createArray(b, 0, b.length);
		} else if (b.length > 0 && b[0] == 'S') {
			ByteBuffer buffer = ByteBuffer.wrap(b, 1, b.length - 1);
			buffer.order(ByteOrder.BIG_ENDIAN);

			// Bytes 1-2 hold an unsigned big-endian length; for 'S', 0x00, 0x05 the text is bytes
			// 3 to 7, decoded with the platform default charset.
			int length = 0xffff & buffer.getShort();
			return new String(b, 3, length);
		} else if (b.length > 0 && b[0] == 'B') {
			ByteBuffer buffer = ByteBuffer.wrap(b, 1, b.length - 1);
			buffer.order(ByteOrder.BIG_ENDIAN);

			// Bytes 1-4 are read as an int, but the mask keeps only its low 16 bits, so a length
			// field of 0x00010002 yields 2.
			int length = 0xffff & buffer.getInt();
			return new String(b, 5, length);
		} else {
			return DPObject.createObject(b, 0, b.length);
		}
	}

	/**
	 * Defers reading and encrypting the wrapped body to openStream instead of doing it at
	 * construction.
	 */
	private static class MApiFormWrapper extends LazyInputStream {
		private LazyInputStream wrappedInputStream;

		public MApiFormWrapper(LazyInputStream wrappedInputStream) {
			this.wrappedInputStream = wrappedInputStream;
		}

		@Override
		protected InputStream openStream() throws IOException {
			InputStream wrapped = wrappedInputStream;
			// reset rewinds the body so a reopened stream encrypts it from the start; available()
			// is taken as the full body size.
			wrapped.reset();
			int size = wrapped.available();
			int rest = size % 16;
			// Rounds up to whole 16-byte blocks: 20 bytes gives rest 4 and end 32, leaving 12
			// trailing zero bytes as padding, while 32 bytes stays 32.
			int end = rest == 0 ? size : size + 16 - rest;
			byte[] ungziped = new byte[end];

			int s, t;
			// Reads at most size bytes, so the padding past the body stays zero.
			for (s = 0; (t = wrapped
					.read(ungziped, s, size - s)) > 0;) {
				s += t;
			}

			byte[] result = null;

			if (NativeHelper.A) {
				byte[] neo = new byte[ungziped.length];
				// The native result is used only when ne returns true; otherwise the javax.crypto
				// path encrypts the same padded buffer.
				if (NativeHelper.ne(ungziped, neo, aesKey, aesIv)) {
					result = neo;
				}
			}

			if (result == null) {
				SecretKeySpec skeySpec = new SecretKeySpec(aesKey,
						cipherTransformation.substring(0, 3));
				IvParameterSpec iv = new IvParameterSpec(aesIv);
				try {
					Cipher cipher = Cipher.getInstance(cipherTransformation);
					cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
					result = cipher.doFinal(ungziped);
				} catch (Exception e) {
					// Any cipher failure surfaces as a bare IOException with no message or cause.
					throw new IOException();
				}
			}

			return new ByteArrayInputStream(result);
		}
	}

}
