/*
 * Converts between byte arrays and standard padded Base64 text. A static initializer fills
 * DECODE_TABLE and ENCODE_TABLE once, and decode, encode and isBase64Char all read those tables.
 * Decode signals malformed input by returning null rather than throwing, while encode always emits
 * full four-character groups padded with '='.
 */
package com.ralravik.eclass.paymentByTng;

public abstract class Base64Util{
	
		/**
		 * Indexed by character code, it holds the 6-bit value 0–63 for alphabet characters and -1
		 * for everything else, '=' included. It covers only codes below 128, so callers must
		 * range-check first.
		 */
		public static final byte[] DECODE_TABLE = new byte[128];
		public static final char[] ENCODE_TABLE = new char[64];

		static {
			int i;
			// Starting every slot at -1 makes any character not assigned below count as invalid.
			for (i = 0; i < 128; ++i) {
				DECODE_TABLE[i] = -1;
			}

			for (i = 65; i <= 90; ++i) {
				DECODE_TABLE[i] = (byte) (0 + (i - 65));
			}

			for (i = 97; i <= 122; ++i) {
				DECODE_TABLE[i] = (byte) (26 + (i - 97));
			}

			for (i = 48; i <= 57; ++i) {
				DECODE_TABLE[i] = (byte) (52 + (i - 48));
			}

			DECODE_TABLE[43] = 62;
			DECODE_TABLE[47] = 63;
			// ENCODE_TABLE is the inverse mapping for values 0 to 63: uppercase letters, lowercase
			// letters, digits, then the two symbols, in that order.
			for (i = 0; i <= 25; ++i) {
				ENCODE_TABLE[i] = (char) (65 + i);
			}

			for (i = 0; i <= 25; ++i) {
				ENCODE_TABLE[(26 + i)] = (char) (97 + i);
			}

			for (i = 0; i <= 9; ++i) {
				ENCODE_TABLE[(52 + i)] = (char) (48 + i);
			}
			
			ENCODE_TABLE[62] = 43;
			ENCODE_TABLE[63] = 47;
		}

		
		
		/**
		 * Returns null for null input, a length that is not a multiple of four, an invalid
		 * character, misplaced padding or nonzero padding bits. The char copy is compacted in
		 * place, so only its first sIx entries are meaningful afterwards.
		 */
		public static byte[] decode(String s) {
			if (s == null) {
				return null;
			}

			char[] chars = s.toCharArray();

			int sIx = 0;
			if (chars == null) {
				sIx = 0;
			} else {
				// drop whitespace characters, compacting the rest to the front
				for (int i = 0; i < chars.length; i++) {
					char c = chars[i];
					if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
						continue;
					}
					chars[sIx++] = c;
				}
			}

			if (sIx % 4 != 0) {
				return null;
			}

			int numGroups = sIx / 4;
			// Input that is empty or all whitespace decodes to an empty array.
			if (numGroups == 0) {
				return (new byte[0]);
			}

			byte[] result = new byte[3 * numGroups];
			int inCursor = 0;
			int outCursor = 0;
			// Every group except the last must be four alphabet characters, so an '=' before the
			// final group makes decoding fail.
			for (int i = 0; i < (numGroups - 1); i++) {
				char c0 = chars[inCursor++];
				char c1 = chars[inCursor++];
				char c2 = chars[inCursor++];
				char c3 = chars[inCursor++];
				if (!isBase64Char(c0) || !isBase64Char(c1) || !isBase64Char(c2) || !isBase64Char(c3)) {
					return null;
				}
				byte b0 = DECODE_TABLE[c0];
				byte b1 = DECODE_TABLE[c1];
				byte b2 = DECODE_TABLE[c2];
				byte b3 = DECODE_TABLE[c3];
				result[outCursor++] = (byte) (((b0 << 2) | (b1 >> 4)));
				result[outCursor++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
				result[outCursor++] = (byte) (((b2 << 6) | b3));
			}
			char c0 = chars[inCursor++];
			char c1 = chars[inCursor++];
			char c2 = chars[inCursor++];
			char c3 = chars[inCursor++];

			if (!isBase64Char(c0) || !isBase64Char(c1)) {
				return null;
			}
			// c0 and c1 are required
			byte b0 = DECODE_TABLE[c0];
			byte b1 = DECODE_TABLE[c1];
			byte b2, b3;
			// The last group decides the output length: no padding gives 3 bytes, '==' gives 1 and
			// '=' gives 2. For the padded cases the result is copied into a shorter array.
			if (isBase64Char(c2) && isBase64Char(c3)) {
				b2 = DECODE_TABLE[c2];
				b3 = DECODE_TABLE[c3];
				result[outCursor++] = (byte) (((b0 << 2) | (b1 >> 4)));
				result[outCursor++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
				result[outCursor++] = (byte) (((b2 << 6) | b3));
			} else if (c2 == '=' && c3 == '=') {
				if ((b1 & 0x0f) != 0) {
					return null;
				}
				byte[] nresult = new byte[3 * (numGroups - 1) + 1];
				System.arraycopy(result, 0, nresult, 0, 3 * (numGroups - 1));
				nresult[outCursor++] = (byte) (((b0 << 2) | (b1 >> 4)));
				result = nresult;
			} else if (isBase64Char(c2) && c3 == '=') {
				b2 = DECODE_TABLE[c2];
				// Padding is accepted only if the discarded bits are zero. For "TWE=" the values
				// 19, 22 and 4 give bytes 77 and 97, and 4 & 0x03 is 0; "TWF=" has b2 = 5 and
				// returns null.
				if ((b2 & 0x03) != 0) {
					return null;
				}
				byte[] nresult = new byte[3 * (numGroups - 1) + 2];
				System.arraycopy(result, 0, nresult, 0, 3 * (numGroups - 1));
				nresult[outCursor++] = (byte) (((b0 << 2) | (b1 >> 4)));
				nresult[outCursor++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
				result = nresult;
			} else {
				return null;
			}
			return result;
		}

		/**
		 * Null gives null and an empty array gives an empty string. Otherwise the output is 4 *
		 * ceil(n / 3) characters, so 4 bytes become 8 characters ending in "==".
		 */
		public static String encode(byte[] in) {
			if (in == null) {
				return null;
			}

			int ninBits = 8 * in.length;
			if (ninBits == 0) {
				return "";
			}

			int extraBits = (ninBits % 24);
			int nBitGroups = ninBits / 24;
			char[] result = new char[4 * (extraBits != 0 ? nBitGroups + 1 : nBitGroups)];
			int inCursor = 0;
			int outCursor = 0;

			for (int i = 0; i < nBitGroups; i++) {
				byte in0 = in[inCursor++];
				byte in1 = in[inCursor++];
				byte in2 = in[inCursor++];

				// Shifting a negative byte sign-extends, so the XOR clears the copied high bits.
				// For 0xFF, -1 >> 2 is still -1, and -1 ^ 0xc0 casts to 63.
				byte out0 = (byte) ((in0 & 0x80) == 0 ? (in0 >> 2) : ((in0 >> 2) ^ 0xc0));
				byte out1 = (byte) ((in0 << 4) & 0x30);
				out1 |= (byte) ((in1 & 0x80) == 0 ? in1 >> 4 : (in1 >> 4) ^ 0xf0);

				byte out2 = (byte) ((in1 << 2) & 0x3c);
				out2 |= (byte) ((in2 & 0x80) == 0 ? in2 >> 6 : (in2 >> 6) ^ 0xfc);

				byte out3 = (byte) (in2 & 0x3f);
				result[outCursor++] = ENCODE_TABLE[out0];
				result[outCursor++] = ENCODE_TABLE[out1];
				result[outCursor++] = ENCODE_TABLE[out2];
				result[outCursor++] = ENCODE_TABLE[out3];
			}

			if (extraBits == 8) { // 1 extra input byte
				byte in0 = in[inCursor];
				byte out0 = (byte) ((in0 & 0x80) == 0 ? (in0 >> 2) : ((in0 >> 2) ^ 0xc0));
				byte out1 = (byte) ((in0 << 4) & 0x30);
				result[outCursor++] = ENCODE_TABLE[out0];
				result[outCursor++] = ENCODE_TABLE[out1];
				result[outCursor++] = '=';
				result[outCursor] = '=';
			} else if (extraBits == 16) { // 2 extra input bytes
				byte in0 = in[inCursor++];
				byte in1 = in[inCursor];
				byte out0 = (byte) ((in0 & 0x80) == 0 ? (in0 >> 2) : ((in0 >> 2) ^ 0xc0));
				byte out1 = (byte) ((in0 << 4) & 0x30);
				out1 |= (byte) ((in1 & 0x80) == 0 ? in1 >> 4 : (in1 >> 4) ^ 0xf0);

				byte out2 = (byte) ((in1 << 2) & 0x3c);
				result[outCursor++] = ENCODE_TABLE[out0];
				result[outCursor++] = ENCODE_TABLE[out1];
				result[outCursor++] = ENCODE_TABLE[out2];
				result[outCursor] = '=';
			}

			return (new String(result));
		}

		public static boolean isBase64Char(char c) {
			// The c < 128 check keeps non-ASCII characters from indexing past DECODE_TABLE.
			return ((c < 128) && (DECODE_TABLE[c] != -1));
		}

		
}
