/*
 * Static helpers that write values into a caller-owned ByteBuffer and read them back, each call
 * advancing the buffer's position. A message is built by a sequence of push calls and must be
 * parsed by the matching pop calls in the same order. Byte arrays and strings carry a length
 * prefix: 16-bit for pushBytes and pushString, 32-bit for the ...32 variants. Arrays carry a
 * 32-bit element count. popInt, popShort and popInt64 return 0 when too few bytes remain, while
 * most other reads let the buffer throw BufferUnderflowException.
 */
package com.edu.base.base.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteUtils {
    /**
     * Widths in bytes, passed as the unit size to ensureRemaining and enoughToPop.
     */
    private static final int BYTE_SIZE = 1;
    private static final int SHORT_SIZE = 2;
    private static final int INT32_SIZE = 4;
    private static final int INT64_SIZE = 8;
    private static final String TAG = "ByteUtils";

    private static final String UTF8 = "utf-8";

    public static void pushBool(ByteBuffer output, Boolean value) {
        // A null value throws NullPointerException on unboxing; otherwise one byte, 1 or 0, is
        // written for popBool to read.
        output.put(value.booleanValue() ? (byte)1 : (byte)0);
    }

    public static void pushBytes(ByteBuffer output, byte[] data) {
        // A null array writes a zero length, so popBytes reads it back as an empty array rather
        // than null.
        if (data == null) {
            pushShort(output, (short) 0);
        } else {
            // The length is stored as a signed 16-bit value, the same prefix popBytes reads with
            // getShort.
            pushShort(output, (short) data.length);
            output.put(data);
        }
    }

    public static byte[] popBytes(ByteBuffer input) {
        short len = input.getShort();
        byte[] bytes = null;
        // A negative prefix returns null without reading any body bytes, while a zero prefix
        // yields an empty array.
        if (len >= 0) {
            bytes = new byte[len];
            input.get(bytes);
        }
        return bytes;
    }

    public static void pushBytes32(ByteBuffer output, byte[] data) {
        // There is no null branch here, so data must be non-null.
        pushInt(output, data.length);
        output.put(data);
    }

    public static byte[] popBytes32(ByteBuffer input) {
        final int len = input.getInt();
        byte[] bytes = null;
        if (len >= 0) {
            // The check runs before allocating, so a length larger than the bytes left throws
            // BufferUnderflowException instead of allocating a huge array first.
            ensureRemaining(input, len, BYTE_SIZE);
            bytes = new byte[len];
            input.get(bytes);
        }
        return bytes;
    }

    /**
     * 取出ByteBuffer的所有内容
     */
    public static byte[] popAll(ByteBuffer input) {
        // Copies everything from position to limit, leaving the buffer with nothing remaining.
        final byte[] bytes = new byte[input.remaining()];
        input.get(bytes);
        return bytes;
    }

    public static byte popByte(ByteBuffer input) {
        return input.get();
    }

    public static void pushString(ByteBuffer output, String value, String utfName) {
        // Null and "" both write a zero prefix, which popString reads back as "".
        if (TextUtils.isEmpty(value)) {
            pushShort(output, (short) 0);
            return;
        }
        try {
            byte[] bytes = value.getBytes(utfName);
            pushShort(output, (short) bytes.length);
            if (bytes.length > 0) {
                output.put(bytes);
            }
        } catch (UnsupportedEncodingException e) {
            // On this path nothing is written, not even the length prefix.
            Log.e(TAG, "pushString failed.", e);
        }
    }

    public static void pushString(ByteBuffer output, String value) {
        pushString(output, value, UTF8);
    }

    public static String popString(ByteBuffer input, String utfName) {
        String str;
        int len = input.getShort();
        // A zero or negative prefix yields "" and consumes no body bytes.
        if (len > 0) {
            try {
                byte[] bytes = new byte[len];
                input.get(bytes);
                str = new String(bytes, utfName);
            } catch (UnsupportedEncodingException e) {
                // The body bytes were already consumed by get, so the buffer stays positioned at
                // the next field.
                str = "";
                Log.e(TAG, "popString failed.", e);
            }
        } else {
            str = "";
        }
        return str;
    }

    public static String popString(ByteBuffer input) {
        return popString(input, UTF8);
    }

    public static String[] popStringA(ByteBuffer input, String utfName) {
        // 元素个数为32位整数，数组多留一个空位
        int length = input.getInt();
        // Every element needs at least its 2-byte length prefix, so the count may not exceed
        // remaining / 2.
        ensureRemaining(input, length, SHORT_SIZE);
        // The array is one slot longer than the count, and the last slot stays null.
        String[] strings = new String[length + 1];
        for (int i = 0; i < length; ++i) {
            strings[i] = popString(input, utfName);
        }
        return strings;
    }

    public static void pushInt(ByteBuffer output, int[] value) {
        if (value == null)
            pushInt(output, 0);
        else {
            pushInt(output, value.length);
            for (int aValue : value)
                pushInt(output, aValue);
        }
    }
    /**
     * A null element throws NullPointerException when it is unboxed for pushInt.
     */
    public static void pushInt(ByteBuffer output, Integer[] value) {
        if (value == null)
            pushInt(output, 0);
        else {
            pushInt(output, value.length);
            for (Integer integer : value) {
                pushInt(output, integer);
            }
        }
    }

    public static int[] popIntA(ByteBuffer input) {
        int len = popInt(input);
        // Each element is 4 bytes, so the count is checked against remaining / 4 before
        // allocating.
        ensureRemaining(input, len, INT32_SIZE);
        int[] arrays = new int[len];
        for (int i = 0; i < len; i++) {
            arrays[i] = popInt(input);
        }
        return arrays;
    }

    /**
     * The count is written as a 32-bit int but each element as 16 bits, the layout popShortA
     * reads.
     */
    public static void pushShort(ByteBuffer output, short[] values) {
        if (values == null)
            pushInt(output, 0);
        else {
            pushInt(output, values.length);
            for (short value : values) {
                pushShort(output, value);
            }
        }
    }

    public static short[] popShortA(ByteBuffer input)
    {
        int len = popInt(input);
        ensureRemaining(input, len, SHORT_SIZE);
        short[] arrays = new short[len];
        for (int i = 0; i < len; i++)
        {
            arrays[i] = popShort(input);
        }
        return arrays;
    }

    public static void pushString32(ByteBuffer output, String value, String utfName) {
        if (TextUtils.isEmpty(value)) {
            pushInt(output, 0);
        } else {
            try {
                final byte[] data = value.getBytes(utfName);
                pushInt(output, data.length);
                if (data.length > 0) {
                    output.put(data);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "pushString32 failed.", e);
            }
        }
    }

    public static void pushString32(ByteBuffer output, String value) {
        pushString32(output, value, UTF8);
    }

    public static String popString32(ByteBuffer input, String utfName) {
        String u8Str = "";
        int len = input.getInt();
        if (len > 0) {
            // Validates the declared length against the remaining bytes before allocating the byte
            // array.
            ensureRemaining(input, len, BYTE_SIZE);
            try {
                byte[] u8 = new byte[len];
                input.get(u8);
                u8Str = new String(u8, utfName);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "popString32 failed.", e);
            }
        }
        return u8Str;
    }

    public static String popString32(ByteBuffer input) {
        return popString32(input, UTF8);
    }

    public static String[] popString32A(ByteBuffer input, String utfName) {
        int length = input.getInt();
        // Each element carries at least a 4-byte length prefix, hence the INT32_SIZE unit.
        ensureRemaining(input, length, INT32_SIZE);
        String[] strings = new String[length + 1];
        for (int i = 0; i < length; ++i) {
            strings[i] = popString32(input, utfName);
        }
        return strings;
    }

    private static void ensureRemaining(ByteBuffer bf, int count, int unitSize) {
        // Dividing the remaining bytes instead of multiplying the count avoids int overflow. For
        // example, remaining 10 with unit 4 gives 2, so a count of 3 throws. Zero or negative
        // counts always pass.
        if (count > bf.remaining() / unitSize) {
            throw new BufferUnderflowException();
        }
    }

    private static boolean enoughToPop(ByteBuffer bf, int len) {
        // A non-positive length always counts as enough. Otherwise limit minus position is the
        // number of remaining bytes.
        if (len <= 0) {
            return true;
        } else {
            return bf.limit() - bf.position() >= len;
        }
    }

    public static Boolean popBool(ByteBuffer input) {
        byte data = input.get();
        // Only the byte value 1 reads as true, so 2 or -1 read as false.
        return data == 1;
    }

    public static void pushByte(ByteBuffer output, byte value) {
        output.put(value);
    }

    public static void pushInt(ByteBuffer output, int value) {
        output.putInt(value);
    }

    public static void pushInt(ByteBuffer output, long value) {
        // Only the low 32 bits are kept, so 4294967295L is written with the same bits as -1.
        output.putInt((int) value); // 32位能装，64的话可能就会有问题
    }

    public static int popInt(ByteBuffer input) {
        int value = 0;
        // With fewer than 4 bytes left, the position is not moved and 0 is returned, which cannot
        // be told apart from a stored zero.
        if (enoughToPop(input, INT32_SIZE)) {
            value = input.getInt();
        }
        return value;
    }

    public static long popUInt(ByteBuffer input) {
        return NumberUtils.intToLong(popInt(input));
    }

    public static void pushInt64(ByteBuffer output, long value) {
        output.putLong(value);
    }

    public static long popInt64(ByteBuffer input) {
        long value = 0;
        if (enoughToPop(input, INT64_SIZE)) {
            value = input.getLong();
        }
        return value;
    }

    public static void pushShort(ByteBuffer output, short value) {
        output.putShort(value);
    }

    public static short popShort(ByteBuffer input) {
        short value = 0;
        if (enoughToPop(input, SHORT_SIZE)) {
            value = input.getShort();
        }
        return value;
    }
}
