/*
 * A 256-byte direct ByteBuffer in native byte order, paired with an 8-slot string table, serves as
 * a cursor-based exchange block. Every get and put reads or writes at the buffer's current
 * position and advances it, and Reset rewinds the position to 0. Strings travel as an int index
 * into the table, so writing past 256 bytes or using an index above 7 throws. getByteBufferObject
 * hands out the buffer itself.
 */
package com.jaltatra.mobile.amp.runtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MemoryBlock {

	private ByteBuffer byteBuffer;
	private String[] stringArray;

	public static final int BYTE_BUFFER_SIZE = 256;
	public static final int STRING_BUFFER_SIZE = 256;

	public MemoryBlock() {

		stringArray = new String[8];

		byteBuffer = ByteBuffer.allocateDirect(BYTE_BUFFER_SIZE);
		byteBuffer.order(ByteOrder.nativeOrder());
	}

	public void Reset() {
		byteBuffer.position(0);
	}

	public int Position() {
		return byteBuffer.position();
	}

	public char getChar() {
		return byteBuffer.getChar();
	}

	public void putChar(char value) {
		byteBuffer.putChar(value);
	}

	public short getShort() {
		return byteBuffer.getShort();
	}

	public void putShort(short value) {
		byteBuffer.putShort(value);
	}

	public int getInt() {
		return byteBuffer.getInt();
	}

	public void putInt(int value) {
		byteBuffer.putInt(value);
	}

	public long getLong() {
		return byteBuffer.getLong();
	}

	public void putLong(long value) {
		byteBuffer.putLong(value);
	}

	public float getFloat() {
		return byteBuffer.getFloat();
	}

	public void putFloat(float value) {
		byteBuffer.putFloat(value);
	}

	public double getDouble() {
		return byteBuffer.getDouble();
	}

	public void putDouble(double value)
	{
		byteBuffer.putDouble(value);
	}

	public String getString()
	{
		int Index;
		// Reads the next 4 bytes as a table index, so the read order must match the order of the
		// JavaPutString writes.
		Index = byteBuffer.getInt();
		return stringArray[Index];
	}

	public void JavaPutString(int index, String value)
	{
		// Stores the string and writes its index into the buffer, using 4 bytes of the 256.
		stringArray[index] = value;
		byteBuffer.putInt(index);
	}

	public void putString(int index, String value)
	{
		// Fills a table slot without touching the buffer or its position.
		stringArray[index] = value;
	}

	public Object getString(int stringIndex) {
		return stringArray[stringIndex];
	}

	public Object getByteBufferObject() {
		return byteBuffer;
	}

}
