/*
 * Copies everything printed or written to it onto each PrintStream in an internal list, in the
 * order the streams were added. Every override locks on this object and loops over the list.
 * Adding, removing or replacing streams therefore cannot interleave with a print, and one call
 * reaches all streams before another thread's call starts. With no streams registered, output is
 * simply dropped.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MultiPrintStream extends PrintStream {

    /**
     * Destinations in registration order, guarded by this object's monitor, which every access
     * below takes.
     */
    private final List<PrintStream> streams = new ArrayList<PrintStream>();

	/**
	 * The superclass needs an underlying stream, but the overrides below never write to this
	 * in-memory one.
	 */
	public MultiPrintStream() {
		super(new ByteArrayOutputStream());
	}


	/**
	 * A null stream is ignored. The same stream may be added more than once, and it then receives
	 * each call once per entry.
	 */
	public void add(PrintStream ps) {
	    synchronized(this) {
	    	if(ps != null) {
	    		streams.add(ps);
	    	}
	    }
	}


	@Override
	public PrintStream append(char c) {
	    synchronized(this) {
	    	// Each stream gets the call in turn while the lock is held, so one blocking stream
	    	// stalls every other caller; every forwarding method below follows this pattern.
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).append(c);
	    	}
	    }
    	return this;
	}


	@Override
	public PrintStream append(CharSequence csq) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).append(csq);
	    	}
	    }
    	return this;
	}


	@Override
	public PrintStream append(CharSequence csq, int start, int end) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).append(csq, start, end);
	    	}
	    }
    	return this;
	}


	/**
	 * Returns true as soon as any registered stream reports an error. This object's own flag is
	 * read only when none of them does.
	 */
	@Override
	public boolean checkError() {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		if(streams.get(i).checkError()) {
	    			return true;
	    		}
	    	}
	    }
    	return super.checkError();
	}


	/**
	 * Clears only this object's own error flag; the registered streams keep theirs, so checkError
	 * can still return true.
	 */
	@Override
	protected void clearError() {
		super.clearError();
	}


	/**
	 * Closes each registered stream but leaves it in the list, and does not close the superclass
	 * stream.
	 */
	@Override
	public void close() {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).close();
	    	}
	    }
	}


	@Override
	public void flush() {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).flush();
	    	}
	    }
	}


	/**
	 * The same args array goes to each stream, so every stream formats it separately and each
	 * argument's toString runs once per stream.
	 */
	@Override
	public PrintStream format(Locale l, String format, Object... args) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).format(l, format, args);
	    	}
	    }
    	return this;
	}


	@Override
	public PrintStream format(String format, Object... args) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).format(format, args);
	    	}
	    }
    	return this;
	}


	/**
	 * The index follows registration order, and an out-of-range index throws
	 * IndexOutOfBoundsException from the list.
	 */
	public PrintStream get(int i) {
		PrintStream ret = null;
	    synchronized(this) {
	    	ret = streams.get(i);
	    }
    	return ret;
	}


	@Override
	public void print(boolean b) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(b);
	    	}
	    }
	}


	@Override
	public void print(char c) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(c);
	    	}
	    }
	}


	@Override
	public void print(char[] s) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(s);
	    	}
	    }
	}


	@Override
	public void print(double d) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(d);
	    	}
	    }
	}


	@Override
	public void print(float f) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(f);
	    	}
	    }
	}


	@Override
	public void print(int i) {
	    synchronized(this) {
	    	for(int j = 0; j < streams.size(); ++j) {
	    		streams.get(j).print(i);
	    	}
	    }
	}


	@Override
	public void print(long l) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(l);
	    	}
	    }
	}


	@Override
	public void print(Object obj) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(obj);
	    	}
	    }
	}


	@Override
	public void print(String s) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).print(s);
	    	}
	    }
	}


	@Override
	public PrintStream printf(Locale l, String format, Object... args) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).printf(l, format, args);
	    	}
	    }
    	return this;
	}


	@Override
	public PrintStream printf(String format, Object... args) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).printf(format, args);
	    	}
	    }
    	return this;
	}


	@Override
	public void println() {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println();
	    	}
	    }
	}


	@Override
	public void println(boolean x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(char x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(char[] x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(double x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(float x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(int x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(long x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(Object x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	@Override
	public void println(String x) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).println(x);
	    	}
	    }
	}


	/**
	 * Removes by position, shifting later streams down one index.
	 */
	public PrintStream remove(int i) {
		PrintStream ret = null;
	    synchronized(this) {
	    	ret = streams.remove(i);
	    }
	    return ret;
	}


	/**
	 * Removes only the first entry equal to ps, so a stream added twice stays registered once.
	 * Returns false when ps is absent.
	 */
	public boolean remove(PrintStream ps) {
		boolean ret = false;
	    synchronized(this) {
	    	ret = streams.remove(ps);
	    }
	    return ret;
	}


	/**
	 * Returns how many entries were removed, counting duplicates, or 0 when the list is already
	 * empty. The removed streams are not closed.
	 */
	public int removeAll() {
	    synchronized(this) {
			int ret = 0;
			while(streams.size() > 0) {
				streams.remove(0);
				++ret;
			}
			return ret;
	    }
	}


	/**
	 * Clearing and adding happen under one reentrant lock, so no other thread sees the empty list
	 * in between. set(null) leaves no streams registered.
	 */
	public void set(PrintStream ps) {
	    synchronized(this) {
	    	removeAll();
	    	add(ps);
	    }
	}


	/**
	 * Sets only this object's own flag, which checkError reads after the registered streams report
	 * no error.
	 */
	@Override
	protected void setError() {
		super.setError();
	}


	public int size() {
		int ret = 0;
	    synchronized(this) {
	    	ret = streams.size();
	    }
	    return ret;
	}


	/**
	 * Bytes go to every stream unchanged and in list order; an exception from one stream stops
	 * delivery to the streams after it.
	 */
	@Override
	public void write(byte[] buf, int off, int len) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).write(buf, off, len);
	    	}
	    }
	}


	@Override
	public void write(int b) {
	    synchronized(this) {
	    	for(int i = 0; i < streams.size(); ++i) {
	    		streams.get(i).write(b);
	    	}
	    }
	}
}
