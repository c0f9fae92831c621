package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.ciscojutils.util.IntContainer;
import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;

import java.io.StringWriter;
import java.util.Arrays;

import org.slf4j.Logger;

public class LogUtils {

	/** 16: Number of bytes per line to be used for logging/debug in {@link #baToDebugOutput(byte[], int, int, IntContainer, int)}. */
	public static final int DBG_BYTES_PER_LINE = 16;

	/** Returns a multi-line byte array string representation with TYPE OF OUTPUT based on {@link CJJvmProperties#COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII} */
	public static String baToDebugOutput(byte ba[], int offset, int len, IntContainer out_incr_nbytes, int bytes_per_line) {
		// Returns "" without output for a non-positive len, a null or empty array, or an offset at
		// or past the end of the array.
		if(len <= 0 || ba == null || ba.length <= 0 || offset >= ba.length) {
			return "";
		}
		// A non-positive width falls back to DBG_BYTES_PER_LINE.
		if(bytes_per_line <= 0) {
			bytes_per_line = DBG_BYTES_PER_LINE;
		}

		StringWriter out = new StringWriter();

		final int hex_8byte_separator_len = 2;
		final int chars_per_byte_hex = 3; // Space built into format for char value of 0x20 = 32
		final int chars_per_byte_pt = CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII.isTrue() ? 3 : 1;
		// Decode mode gives each byte a leading space and two characters; plain mode gives one.
		// For 16 bytes the text column is 48 or 16 chars and the hex column is 16*3 + (15/8)*2 =
		// 50 chars.
		char txtLine[] = new char[bytes_per_line * chars_per_byte_pt];
		// One separator after every full group of 8 bytes except the last
		char hexLine[] = new char[bytes_per_line * chars_per_byte_hex + ((bytes_per_line - 1) / 8) * hex_8byte_separator_len];

		byte hexChar = 0x00;
		int len_i = txtLine.length;
		int i = 0;
		int i_hex_extra = 0;
		// Filled once only: each line rewrites just the digit slots and text slots, so spaces and
		// group separators stay in place.
		Arrays.fill(hexLine, ' ');
		Arrays.fill(txtLine, ' ');
		for(int offset_i = offset; offset_i < offset + len; offset_i += len_i) {
			// Bytes on this line: full width except the last. For len 20 and width 16 this gives
			// 16, then 4.
			len_i = Math.min(bytes_per_line, len - offset_i + offset);
			i_hex_extra = 0;

			// \n<04x offset>: <02x * bytes_per_line, extra separator every 8 bytes>  <c * bytes_per_line>
			for(i = 0; i < bytes_per_line; ++i) {
				// From byte 8 on, hex slots shift right by the two separator spaces.
				if(i > 0 && i % 8 == 0) {
					i_hex_extra += hex_8byte_separator_len;
				}
				char char1 = ' ';
				char char2 = ' ';
				if(i < len_i) {
					// Nibble plus '0', moved past the punctuation after '9' into 'A'-'F'. For 0xAF
					// the high nibble 10 gives ':', which becomes 'A'.
					hexLine[3 * i + i_hex_extra + 1] = (hexChar = (byte)(((ba[offset_i + i] & 0xFF) / 16) + '0')) <= '9' ? (char) hexChar : (char) (hexChar + 'A' - '9' - 1);
					hexLine[3 * i + i_hex_extra + 2] = (hexChar = (byte)(((ba[offset_i + i] & 0xFF) % 16) + '0')) <= '9' ? (char) hexChar : (char) (hexChar + 'A' - '9' - 1);
					// A negative byte sign-extends to a char above 0xFF7F, so the range check
					// below catches bytes 0x80-0xFF too.
					char2 = (char) ba[offset_i + i];
					if(char2 < 32 || char2 > 126) {
						if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII.isTrue()) {
							char1 = HexUtils.getAscii2CharCodeChar1(char2);
							char2 = HexUtils.getAscii2CharCodeChar2(char2);
						}
						else {
							char2 = '.';
						}
					}
				}
				else {
					// Slots past the data show "--" so the last line keeps the full width.
					hexLine[3 * i + i_hex_extra + 2] = '-';
					hexLine[3 * i + i_hex_extra + 1] = '-';
				}
				//NOTE: char1 and or char 2 may not be filled in, by default they are ' ' fill character.
				if(CJJvmProperties.COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII.isTrue()) {
					// Position 3*i keeps its fill space as the gap between decoded bytes.
					txtLine[chars_per_byte_pt * i + 1] = char1;
					txtLine[chars_per_byte_pt * i + 2] = char2;
				}
				else {
					txtLine[chars_per_byte_pt * i] = char2;
				}
			}

			// Newline only between lines, so the result has no leading or trailing newline.
			if(offset_i > offset) {
				out.write("\n");
			}
			// Shows the absolute index into ba, not an index relative to offset, as at least four
			// uppercase hex digits.
			out.write(String.format("%04x:", offset_i).toUpperCase());
			out.write(hexLine, 0, hexLine.length);
			out.write("  ");
			out.write(txtLine, 0, txtLine.length);
			// Lets the caller advance by the number of bytes actually printed.
			if(out_incr_nbytes != null) {
				out_incr_nbytes.i += len_i;
			}
		}
		return out.toString();
	}


	/** Alias for {@link #logByteArray(boolean, Logger, CiscoJJavaLogLevel, String, byte[], int, int, int)} using {@link #DBG_BYTES_PER_LINE}. */
	public static void logByteArray(boolean log, Logger logger, CiscoJJavaLogLevel level, String msg, byte ba[], int offset, int len) {
		// Width 0 makes baToDebugOutput use DBG_BYTES_PER_LINE.
		logByteArray(log, logger, level, msg, ba, offset, len, 0);
	}


	/** Log as multi-line byte array of type defined by {@link CJJvmProperties#COM_CISCO_CISCOSSL_PROVIDER_CISCOJCE_DECODEASCII} and also
	 * see {@link #baToDebugOutput(byte[], int, int, IntContainer, int)}. */
	public static void logByteArray(boolean log, Logger logger, CiscoJJavaLogLevel level, String msg, byte ba[], int offset, int len, int bytes_per_line) {
		if(!CiscoJCEProvider.isJavaLogLevelEnabled(level)) {
			return;
		}
		if(logger == null || len <= 0) {
			return;
		}
		if(!log) {
			return;
		}
		if(ba == null || ba.length <= 0 || offset >= ba.length) {
			return;
		}

		// Each log call holds at most 1024 bytes. For len 2500, chunk_n = 2499/1024 + 1 = 3.
		final int chunk_byte_len = 1024;
		//ASSUMES none <= 0
		final int chunk_n = (len - 1) / chunk_byte_len + 1;

		int chunk_i = 0;
		int chunk_offset = offset;
		IntContainer chunk_len_out = new IntContainer(0);
		// Advances by the byte count baToDebugOutput reports for the chunk.
		for(;chunk_offset < offset + len; chunk_offset += chunk_len_out.i) {
			String chunk_lbl = "";
			// The label appears only when output is split, e.g. " (02/03):".
			if(chunk_n > 1) {
				chunk_lbl = String.format(" (%02d/%02d):", chunk_i + 1, chunk_n);
			}
			//Reset output counter local var for every loop iteration.
			chunk_len_out.i = 0;
			String msgf = "log - {}{} offset={}(0x{}), len={}(0x{})\n{}";
			String msgBA = baToDebugOutput(ba, chunk_offset, Math.min(chunk_byte_len, offset + len - chunk_offset), chunk_len_out, bytes_per_line);
			// The values fill the six placeholders of msgf in order, then the dump.
			Object parms[] = new Object[] {
					msg,
					chunk_lbl,
					chunk_offset,
					String.format("%02x", chunk_offset).toUpperCase(),
					chunk_len_out.i,
					String.format("%02x", chunk_len_out.i).toUpperCase(),
					msgBA
			};
			switch(level) {
			// NONE logs nothing.
			case NONE:
				break;
			case INFO:
				logger.info(msgf, parms);
				break;
			case DEBUG:
				logger.debug(msgf, parms);
				break;
			case TRACE:
				logger.trace(msgf, parms);
				break;
			case WARN:
				logger.warn(msgf, parms);
				break;
			case ERROR:
				logger.error(msgf, parms);
				break;
			default:
				logger.error("Invalid log level {}", level);
				break;
			}

			chunk_i++;
		}
	}

}
