package com.cisco.taglib.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps all that is written to the response, through getOutputStream (a GrabStream) or
 * getWriter, so that CuesUIFilter can transform it before it goes to the client; toString gives
 * the text. Headers and status still go to the wrapped response.
 */
class GrabResponse extends HttpServletResponseWrapper {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final GrabStream stream = new GrabStream(bytes);
	private PrintWriter writer = null;

	public GrabResponse(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return stream;
	}

	@Override
	public PrintWriter getWriter() throws UnsupportedEncodingException {
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * Nothing is sent yet: the filter sets the length and writes the page afterwards.
	 */
	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) writer.flush();
	}

	@Override
	public String toString() {
		if (writer != null) writer.flush();
		try {
			return bytes.toString(getCharacterEncoding());
		} catch (UnsupportedEncodingException e) {
			return bytes.toString();
		}
	}
}
