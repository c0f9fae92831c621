/*
 * Adapts any OutputStream to the ServletOutputStream type by passing each of the three write forms
 * through a DataOutputStream wrapped around it.
 */
package com.cisco.taglib.ui;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * 	Temporary Servlet Class used to grab servlet output within a body
 */
class GrabStream extends ServletOutputStream
{
	private DataOutputStream _dos = null;

	public GrabStream(OutputStream os)
	{
		_dos = new DataOutputStream(os);
	}

	@Override
	public void write(int i) throws IOException {
		_dos.write(i);
	}

	@Override
	public void write(byte[] b) throws IOException {
		_dos.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		_dos.write(b, off, len);
	}
}
