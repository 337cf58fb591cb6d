package com.valbelia.bluetooth.utils;

import java.util.Arrays;

/**
 * Hex and escaped-string conversion helpers for byte arrays.
 */
public class HexCodec {
  /**
   * Table of number to hex character value mappings
   */
  private static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes();

  /**
   * Convert the low four bits of a value to a hex digit
   *
   * @param value The value to convert
   * @return The corresponding digit
   */
  public static byte toHexDigit(int value) {
    // Only the low nibble is used, so any int maps to one of the 16 lower-case digits; 0x1A gives
    // 'a'.
    return HEX_DIGITS[(value & 0x0f)];
  }

  /**
   * Convert a byte array to a hex byte array
   *
   * @param i An array of bytes to convert to hex characters
   * @return An array of hex characters
   */
  public static byte[] encodeHex(byte[] i, int start, int length) {
    if (i == null) {
      return null;
    }
    int l = length;
    // Two lower-case digits per byte, high nibble first, e.g. {0x1F, 0xE2} gives "1fe2". A range
    // past the end of i throws ArrayIndexOutOfBoundsException.
    byte[] o = new byte[l << 1];

    int j = 0;
    for (int k = start; k < start + length; ++k) {
      // Masking with 0xf0 before the shift keeps the sign-extended bits of a negative byte out of
      // the high digit.
      o[j++] = HexCodec.toHexDigit((i[k] & 0xf0) >> 4);
      o[j++] = HexCodec.toHexDigit(i[k] & 0x0f);
    }
    return o;
  }

  /**
   * Convert a byte array to a hex byte array
   *
   * @param i An array of bytes to convert to hex characters
   * @return An array of hex characters
   */
  public static byte[] encodeHex(byte[] i) {
    if (i == null) {
      return null;
    }

    return encodeHex(i, 0, i.length);
  }

  /**
   * Convert a byte array to a hex string
   *
   * @param i An array of bytes to convert to hex characters
   * @return A string of hex characters
   */
  public static String encodeHexString(byte[] i, int start, int length) {
    return new String(encodeHex(i, start, length));
  }

  /**
   * Convert a byte array to a hex string
   *
   * @param i An array of bytes to convert to hex characters
   * @return A string of hex characters
   */
  public static String encodeHexString(byte[] i) {
    byte[] b = encodeHex(i);
    if (b == null) {
      return null;
    } else {
      return new String(b);
    }
  }

  /**
   * Verify that the string only contains valid hex characters
   *
   * @param i A string to inspect
   * @return The truth of the string being a hex string
   */
  public static boolean isHexString(String i) {
    // Number of hex digits seen
    int implied = 0;

    // Get rid of excess whitespace
    i = i.trim();

    // Iterate through characters
    for (int j = 0; j < i.length(); ++j) {
      char c = i.charAt(j);

      // Test possible hex chars
      switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
          ++implied;
          break;

        // ignore whitespace between bytes
        case ' ':
        case '\t':
          break;

        // Something we don't understand
        default:
          return false;
      }
    }

    // Verify that character count is divisible by two
    if ((implied & 1) != 0) {
      return false;
    }

    return true;
  }

  /**
   * Convert a hex string to a byte array
   *
   * @param i A string of hex characters
   * @return An array of bytes
   */
  public static byte[] decodeHex(String i) {
    // Sized for input without spaces. Only ' ' is skipped, so a tab or any other non-hex character
    // ends decoding at that point. An odd trailing digit is dropped, e.g. "1f e" gives {0x1F}.
    byte[] o = new byte[i.length() / 2];
    byte c = '\0';
    boolean odd = false;

    int j = 0;

    try {
      for (int k = 0; k < i.length(); ++k) {
        // Get next character
        char x = i.charAt(k);

        // Ignore spaces in a hex string e.g. "1f e2" = {0x1f, 0xe2}
        if (x == ' ') {
          continue;
        }

        // Get next value
        int n = HexCodec.hexDigitValue(x);

        // Grabbing one nibble at a time
        if (!odd) {
          // The char value occupies bits 4-7 of the output byte
          c = (byte)(n << 4);
          // Next iteration is same char in low position
          odd = true;
        } else {
          // Current digit assigned to right-most area of buffer
          c |= n;
          // Assign output
          o[j++] = c;
          // Clean for idempotence
          c = '\0';
          // Next iteration will deal with the next output byte
          odd = false;
        }
      }
    } catch (Exception e) {
      // decoding stops at the first invalid character
    }

    // if any spaces were discovered, we need to shrink the output
    if(o.length != j) {
      // Trims the tail left unfilled by skipped spaces, a dropped odd digit or an early stop; "1f
      // e" allocates 2 bytes but fills only 1.
      return Arrays.copyOf(o, j);
    } else {
      return o;
    }
  }

  /**
   * Decodes UTF-8 bytes into a string, escaping bytes that are not printable ASCII or part of a valid sequence
   *
   * @param i
   * @return the decoded string
   */
  public static String toEscapedString(byte[] i, int start, int length) {
    // Each byte that is not printable ASCII, or that does not begin a valid sequence, is written
    // as "\x" plus two lower-case digits. Decoding then resumes at the next byte, so one bad lead
    // byte never swallows the bytes after it.
    if (i == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    int j = start;
    int end = start + length;
    
    // Keep reading until end
    while(j < end) {
      // Take next byte
      byte c = i[j];
      int next = j + 1;
      // If the first bit is not toggled, this is ASCII
      if ((c & 0x80) == 0) {
        HexCodec.appendEscapedByte(sb, c);
        j = next;
        continue;
      } else if (
          ((c & 0xe0) == 0xc0) ||
          ((c & 0xf0) == 0xe0) ||
          ((c & 0xf8) == 0xf0) ||
          ((c & 0xfc) == 0xf8) ||
          ((c & 0xfe) == 0xfc)) {
        // Number of continuation bytes
        int e = 1;
        
        // Lead bytes 110xxxxx, 1110xxxx, 11110xxx, 111110xx and 1111110x announce 1 to 5
        // continuation bytes.
        if ((c & 0xf0) == 0xe0) {
          e = 2;
        } else if ((c & 0xf8) == 0xf0) {
          e = 3;
        } else if ((c & 0xfc) == 0xf8) {
          e = 4;
        } else if ((c & 0xfe) == 0xfc) {
          e = 5;
        }
        
        // A sequence cut off by end is not decoded; its lead byte is escaped instead.
        if ((next + e) <= end) {
          // Keeps only the payload bits of the lead byte: 0x1f >> (e - 1) leaves 5 bits for
          // two-byte forms, 4 for three-byte forms, and down to 1 for six-byte forms. For C3 A9,
          // 0x03 << 6 | 0x29 = 0xE9.
          int a = c & (0x1f >> (e - 1));
          boolean valid = true;
          for (int k = 0; k < e; k++) {
            byte b = i[next + k];
            // Every continuation byte must match 10xxxxxx. Otherwise only the lead byte is
            // escaped, and the following bytes are examined on their own.
            if ((b & 0xc0) != 0x80) {
              valid = false;
              break;
            }
            a = (a << 6) | (b & 0x3f);
          }
          
          if (valid) {
            int decodedChar = a;
            
            // CESU-8 check
            if(e != 2 && decodedChar >= 0xd800 && decodedChar <= 0xdfff) {
              HexCodec.appendEscapedByte(sb, c);
              j = next;
              continue;
            }
            
            // Beyond the Unicode range
            if(decodedChar > 0x10ffff) {
              // Values above 0x10FFFF have no UTF-16 form, so the lead byte is escaped and
              // decoding resumes after it.
              HexCodec.appendEscapedByte(sb, c);
              j = next;
              continue;
            }

            if (decodedChar < 0x10000) {
              sb.append((char) decodedChar);
            } else {
              // Encode as a surrogate pair
              int x = decodedChar;
              // Splits a supplementary code point into a UTF-16 pair. U+1F600 leaves 0xF600 after
              // the subtraction, giving a high char of 0xD83D and a low char of 0xDE00.
              x -= 0x10000;
              char hw = (char) (0xd800 | ((x >> 10) & 0x03ff));
              char lw = (char) (0xdc00 | (x & 0x03ff));
              sb.append(hw);
              sb.append(lw);
            }
            j = next + e;
            continue;
          }
        }
      }
      HexCodec.appendEscapedByte(sb, c);
      j = next;
    }
    
    return sb.toString();
  }
  
  /**
   * Appends a byte in escaped form
   *
   * @param sb
   * @param b
   */
  private static void appendEscapedByte(StringBuilder sb, byte b) {
    // b is signed, so bytes 0x80-0xFF are negative and get escaped together with control codes and
    // 0x7F. For example, 0x0A becomes "\x0a".
    if(((int) b) < 0x20 || ((int) b) > 0x7e) {
      sb.append("\\x");
      sb.append((char) HexCodec.toHexDigit((b & 0xf0) >> 4));
      sb.append((char) HexCodec.toHexDigit(b & 0x0f));
    } else {
      // A literal backslash is doubled so it cannot be read as the start of an escape.
      if ((char) b == '\\') {
        sb.append('\\');
      }
      sb.appendCodePoint((int) b);
    }
  }
  
  /**
   * Generate the escaped string version of an array of bytes
   *
   * @param i An array of bytes to decode
   * @return The decoded string
   */
  public static String toEscapedString(byte[] i) {
    // Unlike the ranged overload, a null array throws NullPointerException here.
    return HexCodec.toEscapedString(i, 0, i.length);
  }
  
  /**
   * Remove any escape sequences from a source string and transform it into the corresponding byte[]
   *
   * @param i
   * @return the unescaped byte sequence
   */
  public static byte[] fromEscapedString(String i) {
    // Uses the platform default charset, then compacts in place. j never passes m, so writes never
    // overwrite unread input.
    byte[] o = i.getBytes();
    byte b;
    int j = 0;
    int k = o.length;
    for (int m = 0; m < k;) {
      b = o[m++];
      if (b != '\\') {
        o[j++] = b;
      } else {
        // Only "\x" followed by two more characters is decoded, e.g. "a\x41" gives {'a', 'A'}. A
        // doubled backslash gives one backslash; any other backslash that does not start such a
        // sequence is dropped.
        if (m < k && o[m] == '\\') {
          o[j++] = b;
          ++m;
        } else if (m + 3 <= k && o[m] == 'x') {
          try {
            o[j] =
                (byte)
                    ((HexCodec.hexDigitValue(o[m + 1]) << 4) | HexCodec.hexDigitValue(o[m + 2]));
            j++;
            m += 3;
          } catch (NumberFormatException ex) {
          }
        }
      }
    }
    return Arrays.copyOfRange(o, 0, j);
  }
  
  /**
   * Get the value of a hex character
   *
   * @param c The character
   * @return The value
   * @throws NumberFormatException
   */
  public static int hexDigitValue(int c) throws NumberFormatException {
    // Accepts upper and lower case. Any other code, including whitespace, throws
    // NumberFormatException, which decodeHex uses to stop and fromEscapedString catches.
    switch (c) {
      case '0':
        return 0;
      case '1':
        return 1;
      case '2':
        return 2;
      case '3':
        return 3;
      case '4':
        return 4;
      case '5':
        return 5;
      case '6':
        return 6;
      case '7':
        return 7;
      case '8':
        return 8;
      case '9':
        return 9;
      case 'A':
        return 10;
      case 'B':
        return 11;
      case 'C':
        return 12;
      case 'D':
        return 13;
      case 'E':
        return 14;
      case 'F':
        return 15;
      case 'a':
        return 10;
      case 'b':
        return 11;
      case 'c':
        return 12;
      case 'd':
        return 13;
      case 'e':
        return 14;
      case 'f':
        return 15;
      default:
        throw new NumberFormatException("Invalid hex char: \"" + ((char) c) + "\"");
    }
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound
   *
   * @param e The array to search through
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, byte n) {
    return HexCodec.indexOf(e, 0, e.length, n);
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound. The search will be started at the specified offset.
   *
   * @param e The array to search through
   * @param offset
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, int offset, byte n) {
    return HexCodec.indexOf(e, offset, e.length, n);
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound. The search will be started at the specified offset and length.
   *
   * @param e The array to search through
   * @param offset
   * @param length
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, int offset, int length, byte n) {
    // offset and length must be non-negative; the end of the range is clipped to the array length.
    if (e == null || offset >= e.length) {
      return -1;
    }
    int k = offset + length;
    if (k > e.length) {
      k = e.length;
    }
    for (int i = offset; i != k; ++i) {
      if (e[i] == n) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound
   *
   * @param e The array to search through
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, byte[] n) {
    return HexCodec.indexOf(e, 0, e.length, n);
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound. The search will be started at the specified offset.
   *
   * @param e The array to search through
   * @param offset
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, int offset, byte[] n) {
    return HexCodec.indexOf(e, offset, e.length, n);
  }
  
  /**
   * Get the position of value in the array, or -1 if unfound. The search will be started at the specified offset and length.
   *
   * @param e The array to search through
   * @param offset
   * @param length
   * @param n The target value
   * @return the index of the result, or -1 if it was not found
   */
  public static int indexOf(byte[] e, int offset, int length, byte[] n) {
    if (e == null || n == null || offset >= e.length) {
      return -1;
    }
    
    // Length is clipped to the bytes left after offset.
    if (offset + length > e.length) {
      length = e.length - offset;
    }
    
    int patternOffset = 0,
        nl = n.length;
    
    // A one-byte pattern uses the plain scan.
    if (length <= 0 || nl <= 0 || length < nl) {
      return -1;
    } else if (nl == 1) {
      return HexCodec.indexOf(e, offset, length, n[0]);
    }
    
    final int slen = length;
    final int plen = nl;
    // Bad-character skip table
    int badCharSkip[] = new int[256];
    
    for (int i = 0; i <= 0xff; badCharSkip[i] = plen, i++) {
    }
    
    for (int i = 0; i < plen - 1; badCharSkip[n[i] & 0xff] = plen - (i + 1), i++) {
    }
    
    // i indexes the window's last byte. The window is compared backwards from there, and k at j ==
    // 0 is where the match starts.
    for (int i = offset + patternOffset + plen - 1;
        i < slen + offset;
        i += badCharSkip[e[i] & 0xff]) {
      for (int j = plen - 1, k = i; e[k] == n[j + patternOffset]; --j, --k) {
        if (j == 0) {
          return k;
        }
      }
    }
    
    return -1;
  }
  
  /**
   * Checks if argument being passed is a hex digit
   *
   * @param a
   * @return a result of true if the argument passed is a hex digit
   */
  public static boolean isHexDigit(int a) {
    switch (a) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case 'A':
      case 'B':
      case 'C':
      case 'D':
      case 'E':
      case 'F':
      case 'a':
      case 'b':
      case 'c':
      case 'd':
      case 'e':
      case 'f':
        return true;
      default:
        return false;
    }
  }
}
