package com.dianping.dataservice.http.tunnel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TunnelHttpService implements HttpService {

	/**
	 * Status codes on failure responses: 0 when the socket never connected, -1 for a session past
	 * its deadline, -2 after a connected tunnel drops.
	 */
	public static final int STATUS_CODE_EXIT = 0;
	public static final int STATUS_CODE_TIMEOUT = -1;
	public static final int STATUS_CODE_BREAK = -2;

	/**
	 * Pending Request and Abort items; callers add, only the writer thread takes, and timeout,
	 * abort and break remove unsent Requests so they are never written.
	 */
	private final LinkedBlockingQueue<Object> queue0 = new LinkedBlockingQueue<Object>();
	/**
	 * Unfinished sessions keyed by request id; a response whose id is no longer here is dropped.
	 */
	private final ConcurrentHashMap<String, Session> runnings = new ConcurrentHashMap<String, Session>();

	/**
	 * Client-side deadline in ms, used when HttpRequest.timeout() is zero or negative.
	 */
	public int defaultTimeout = 8000;
	/**
	 * Sent to the server as "t" when Request.timeout is not positive.
	 */
	public int defaultServerTimeout = 3000;

	/**
	 * Started lazily by exec and replaced when it has exited; the reader sets socket to null to
	 * stop the writer loop.
	 */
	private ThreadOut threadOut;
	private Socket socket;

	private void log(String message) {
		Log.i("tunnel", message);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 3 start callback, 1 request written, 2 response arrived, 5 timeout
			// sweep, 9 tunnel break.
			if (msg.what == 3) {
				Session session = (Session) msg.obj;
				if (session.handler instanceof FullRequestHandle) {
					((FullRequestHandle<HttpRequest, HttpResponse>) session.handler).onRequestStart(session.httpRequest);
				}
			}
			if (msg.what == 1) {
				Request request = (Request) msg.obj;
				onRequestSend(request);
			}
			if (msg.what == 2) {
				Response response = (Response) msg.obj;
				onResponse(response);
			}
			if (msg.what == 5) {
				// A session counts as expired once its absolute deadline is less than 10 ms
				// in the future.
				long deadtime = SystemClock.elapsedRealtime() + 10;
				// Every session is checked, not just the one whose delayed message fired; e.g. a
				// session made at time 0 with timeout 8000 gets deadline 8000, and the sweep at
				// 8000 has deadtime 8010, so it expires.
				ArrayList<Session> sessions = null;
				for (Session session : runnings.values()) {
					if (session.timeout < deadtime) {
						if (sessions == null) {
							sessions = new ArrayList<Session>();
						}
						sessions.add(session);
					}
				}
				if (sessions != null) {
					for (Session session : sessions) {
						// Two-argument remove only drops the entry if it still maps to this
						// session.
						runnings.remove(session.id, session);
						queue0.remove(session.request);
						onTimeout(session);
					}
				}
			}
			if (msg.what == 9) {
				onBreak(msg.arg1);
			}
		}
	};

	private void postBreak(int code) {
		handler.sendMessage(handler.obtainMessage(9, code, 0));
	}

	private void postRequestSend(Request request) {
		handler.sendMessage(handler.obtainMessage(1, request));
	}

	private void postResponse(Response response) {
		handler.sendMessage(handler.obtainMessage(2, response));
	}

	@Override
	public void abort(HttpRequest httpRequest, RequestHandler<HttpRequest, HttpResponse> requestHandler,
			boolean interrupt) {
		// Sessions are matched by identity of the HttpRequest, with a linear scan; no handler
		// callback is made on abort.
		Session session0 = null;
		for (Session session : runnings.values()) {
			if (session.httpRequest == httpRequest) {
				session0 = session;
				break;
			}
		}
		if (session0 != null) {
			runnings.remove(session0.id, session0);
			// A request still queued is simply dropped; if the writer already took it, an Abort
			// frame (104) with its id is queued instead.
			if (!queue0.remove(session0.request)) {
				Abort abort = new Abort();
				abort.id = session0.id;
				queue0.add(abort);
			}
		}
	}

	protected Request createRequest(HttpRequest httpRequest) {
		Request request = new Request();
		request.id = randomId();
		request.method = httpRequest.method();
		request.url = httpRequest.url();
		if (httpRequest.headers() != null) {
			JSONObject headers = new JSONObject();
			try {
				// JSONObject.put replaces earlier values, so for duplicate header names the last
				// one wins; an exception stops copying and keeps the headers copied so far.
				for (final NameValuePair pair : httpRequest.headers()) {
					headers.put(pair.getName(), pair.getValue());
				}
			} catch (Exception e) {
			}
			request.headers = headers;
		}
		request.buffer = transferBody(httpRequest.input());
		return request;
	}

	/**
	 * Hook run on the main thread after the writer has written the request frame.
	 */
	protected void onRequestSend(Request request) {

	}

	protected void onResponse(Response response) {
		Session session = runnings.remove(response.id);
		if (session != null) {
			HttpResponse httpResponse = transferResponse(response);
			session.handler.onRequestFinish(session.httpRequest, httpResponse);
		}
	}

	protected void onTimeout(Session session) {
		HttpResponse httpResponse = new BasicHttpResponse(STATUS_CODE_TIMEOUT, null, null, new TimeoutException(
				"tunnel connection timeout."));
		session.handler.onRequestFailed(session.httpRequest, httpResponse);
	}

	/**
	 * Fails every unfinished session with the given code and empties the map.
	 */
	protected void onBreak(int reason) {
		HttpResponse httpResponse = new BasicHttpResponse(reason, null, null, new TimeoutException(
				"tunnel connection fail."));
		for (Session session : runnings.values()) {
			queue0.remove(session.request);
			session.handler.onRequestFailed(session.httpRequest, httpResponse);
		}
		runnings.clear();
	}

	@Override
	public void exec(HttpRequest httpRequest, RequestHandler<HttpRequest, HttpResponse> handler) {
		Request request = createRequest(httpRequest);
		queue0.add(request);
		Session session = new Session();
		session.id = request.id;
		session.httpRequest = httpRequest;
		session.request = request;
		long timeout = httpRequest.timeout();
		if (timeout <= 0) {
			timeout = defaultTimeout;
		}
		session.timeout = SystemClock.elapsedRealtime() + timeout;
		session.handler = handler;
		runnings.put(request.id, session);

		// The start callback is posted rather than called, so it runs on the main looper.
		this.handler.sendMessage(this.handler.obtainMessage(3, session));
		// One sweep is scheduled per exec, timeout ms later.
		this.handler.sendEmptyMessageDelayed(5, timeout);

		// A writer that exited after a break or failed connect is replaced by a new one here.
		if (threadOut == null || !threadOut.isAlive()) {
			threadOut = new ThreadOut();
			threadOut.start();
		}
	}

	protected String randomId() {
		return UUID.randomUUID().toString();
	}

	@Override
	public HttpResponse execSync(HttpRequest httpRequest) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the whole stream into memory; available() only sizes the initial buffer, and
	 * mark/reset lets a stream that supports marks be read again later. Null input or any read
	 * error gives null.
	 */
	protected byte[] transferBody(InputStream in) {
		if (in != null) {
			try {
				if (in.markSupported()) {
					in.mark(Integer.MAX_VALUE);
				}
				final int length = in.available();
				final ByteArrayOutputStream out = new ByteArrayOutputStream(length <= 0 ? 4096 : length);
				final byte[] buffer = new byte[4096];
				while (true) {
					int n = in.read(buffer);
					if (n == -1) {
						break;
					} else {
						out.write(buffer, 0, n);
					}
				}
				if (in.markSupported()) {
					in.reset();
				}
				return out.toByteArray();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Header values come from optString; the body is the frame's buffer and no error is attached.
	 */
	protected HttpResponse transferResponse(Response response) {
		ArrayList<NameValuePair> headers = null;
		if (response.headers != null) {
			headers = new ArrayList<NameValuePair>();
			for (Iterator<String> it = response.headers.keys(); it.hasNext();) {
				String key = it.next();
				String value = response.headers.optString(key);
				headers.add(new BasicNameValuePair(key, value));
			}
		}
		return new BasicHttpResponse(response.statusCode, response.buffer, headers, null);
	}

	private class ThreadOut extends Thread {

		public ThreadOut() {
			super("tunnel-out");
		}

		// Frame: command byte, UTF-8 text, 0 terminator; commands 100..199 add a 4-byte big-endian length and body.
		private void write(OutputStream out, int command, String headers, byte[] buffer, int offset, int length)
				throws IOException {
			out.write(command);
			out.write(headers.getBytes("UTF-8"));
			out.write(0);
			// Commands outside 100..199 carry no length or body; e.g. command 102 with 300 body
			// bytes writes length bytes 0, 0, 1, 44.
			if (command < 100 || command >= 200) {
				log(">" + command + headers);
			} else {
				out.write((byte) (length >> 24));
				out.write((byte) (length >> 16));
				out.write((byte) (length >> 8));
				out.write((byte) (length));
				if (length > 0) {
					out.write(buffer, offset, length);
				}
				log(">" + command + headers + "   " + length + " bytes");
			}
		}

		@Override
		public void run() {
			// Stays false if the connect throws, so the break is posted with 0 instead of -2.
			boolean rc = false;
			try {
				socket = new Socket("127.0.0.1", 9700);
				// once connected, any later exit is reported as a break
				rc = true;
				OutputStream out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				new ThreadIn(this, in).start();
				// Last header JSON written on this connection; a 101 frame goes out only when a
				// request's headers differ, and starting at "{}" means requests without headers
				// send none.
				String headers2 = "{}";
				for (;;) {
					// The reader sets socket to null when it exits, which ends this loop.
					if (socket == null) {
						break;
					} else {
						Object object = null;
						try {
							// Blocks; the reader interrupts this thread on exit, leaving object
							// null so the loop rechecks socket.
							object = queue0.take();
						} catch (InterruptedException e) {
						}
						if (object != null) {
							if (object instanceof Request) {
								Request request = (Request) object;
								String headers = request.headers == null ? "{}" : request.headers.toString();
								if (!headers.equals(headers2)) {
									write(out, 101, headers, null, 0, 0);
									headers2 = headers;
								}
								JSONObject json = new JSONObject();
								json.put("m", request.method);
								json.put("u", request.url);
								json.put("i", request.id);
								if (request.timeout > 0) {
									json.put("t", request.timeout);
								} else {
									json.put("t", defaultServerTimeout);
								}
								write(out, 102, json.toString(), request.buffer, 0, request.buffer == null ? 0
										: request.buffer.length);
								// Lets onRequestSend run on the main thread after the frame is
								// out.
								postRequestSend(request);
							} else if (object instanceof Abort) {
								Abort abort = (Abort) object;
								JSONObject json = new JSONObject();
								json.put("i", abort.id);
								write(out, 104, json.toString(), null, 0, 0);
							}
						}
					}
				}
			} catch (Exception e) {
				log("out.err(), " + e.getMessage());
				Socket socket0 = socket;
				try {
					if (socket0 != null) {
						socket0.close();
					}
				} catch (Exception e1) {
				}
			}
			// Fails all unfinished sessions, whether the loop ended normally or by an exception.
			postBreak(rc ? STATUS_CODE_BREAK : 0);
		}
	}

	private class ThreadIn extends Thread {

		Thread parent;
		InputStream ins;
		/**
		 * Body of the last length-prefixed frame, or null for zero length; run reads it right
		 * after read returns.
		 */
		private byte[] buffer;

		public ThreadIn(Thread parent, InputStream ins) {
			super("tunnel-in");
			this.parent = parent;
			this.ins = ins;
		}

		// Reads one frame into builder; returns the command, 0 for keep-alive or -1 on failure.
		private int read(InputStream in, StringBuilder builder) throws IOException {
			builder.setLength(0);
			// Holds the command byte plus the text up to the 0 terminator.
			final byte[] buffer0 = new byte[4096];
			int offset = 0;
			for (;;) {
				int i = in.read();
				if (i == -1) {
					break;
				} else if (i == 0) {
					if (offset == 0) {
						log("<0 Keep-alive received.");
						return 0;
					}
					int cmd = buffer0[0];
					builder.append(new String(buffer0, 1, offset - 1, "UTF-8"));
					if (cmd >= 100 && cmd < 200) {
						int i1 = in.read(), i2 = in.read(), i3 = in.read(), i4 = in.read();
						if (i1 >= 0 && i2 >= 0 && i3 >= 0 && i4 >= 0) {
							// Big-endian 4-byte length, mirroring the writer's frame layout.
							int length = (i1 << 24) | ((i2 & 0xff) << 16) | ((i3 & 0xff) << 8) | (i4 & 0xff);
							byte[] buffer1 = null;
							if (length > 0) {
								// Initial capacity is capped at 4096 so a large declared length
								// does not allocate up front.
								final ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 4096));
								final byte[] chunk = new byte[4096];
								int offset1 = 0;
								while (offset1 < length) {
									final int n = in.read(chunk, 0, Math.min(chunk.length, length - offset1));
									if (n != -1) {
										body.write(chunk, 0, n);
										offset1 += n;
										continue;
									}
									else {
										log("<EOF");
										return -1;
									}
								}
								buffer1 = body.toByteArray();
							}
							buffer = buffer1;
							log("<" + cmd + builder + "   " + length + " bytes");
							return cmd;
						} else {
							log("fail to read buffer length, " + cmd);
							break;
						}
					} else {
						log("<" + cmd + builder);
						return cmd;
					}
				} else {
					// At most 4095 bytes before the terminator; one more byte fails the frame.
					if (offset == buffer0.length - 1) {
						log("<OVERFLOW");
						return -1;
					} else {
						buffer0[offset++] = (byte) i;
					}
				}
			}
			log("<EOF " + offset);
			return -1;
		}

		@Override
		public void run() {
			StringBuilder builder = new StringBuilder(4096);
			try {
				for (;;) {
					int cmd = read(ins, builder);
					if (cmd == -1) {
						break;
					} else if (cmd == 103) {
						JSONObject json = new JSONObject(builder.toString());
						Response response = new Response();
						response.id = json.getString("i");
						response.statusCode = json.getInt("c");
						response.headers = json.optJSONObject("h");
						response.buffer = buffer;
						postResponse(response);
					}
				}
			} catch (Exception e) {
			}
			log("in.exit()");
			// Clearing socket and interrupting the writer makes it leave its loop and post a break
			// with -2.
			Socket socket0 = TunnelHttpService.this.socket;
			TunnelHttpService.this.socket = null;
			parent.interrupt();
			try {
				if (socket0 != null) {
					socket0.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Wire form of a request; timeout is sent as "t" when positive, else defaultServerTimeout is
	 * sent.
	 */
	public static class Request {
		public String id;
		public String method;
		public String url;
		public JSONObject headers;
		public byte[] buffer;
		public int timeout;

		protected Request() {
		}
	}

	protected static class Abort {
		public String id;
	}

	protected static class Response {
		public String id;
		public byte[] buffer;
		public int statusCode;
		public JSONObject headers;
	}

	/**
	 * timeout holds an absolute SystemClock.elapsedRealtime() deadline in ms, not a duration.
	 */
	protected static class Session {
		public String id;
		public long timeout;
		public Request request;
		public HttpRequest httpRequest;
		public RequestHandler<HttpRequest, HttpResponse> handler;
	}
}
