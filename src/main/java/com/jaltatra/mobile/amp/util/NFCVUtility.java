/*
 * Wraps an NfcV tag. The constructor connects if needed, sends Get System Information addressed by
 * the tag's UID and parses the block count and size, then closes the connection only if it opened
 * it. readOneBlock and writeBlock share transceive, which builds every request as flags, command,
 * UID and arguments. The tag must already be connected when they are called.
 */
package com.jaltatra.mobile.amp.util;

import android.nfc.tech.NfcV;

import java.io.IOException;

/**
 * Blocks of an ISO 15693 (NfcV) tag, by the standard's addressed commands.
 */
public class NFCVUtility {
	private static final byte FLAG_ADDRESSED = 0x22;	// high data rate, addressed
	private static final byte CMD_READ_SINGLE_BLOCK = 0x20;
	private static final byte CMD_WRITE_SINGLE_BLOCK = 0x21;
	private static final byte CMD_GET_SYSTEM_INFO = 0x2B;

	private NfcV mNfcV;
	private byte[] mUid;
	private int mBlockSize;
	private int mBlockNumber;

	/**
	 * Reads the tag's block size and count from its system information.
	 */
	public NFCVUtility(NfcV nfcv) throws IOException {
		mNfcV = nfcv;
		mUid = nfcv.getTag().getId();
		boolean wasConnected = nfcv.isConnected();
		if (!wasConnected)
			nfcv.connect();
		byte[] info;
		try {
			info = transceive(CMD_GET_SYSTEM_INFO, new byte[0]);
		} finally {
			if (!wasConnected)
				nfcv.close();
		}
		// Byte 0 holds the response flags. Byte 1 holds the information flags, which say which
		// optional fields follow the 8-byte UID.
		int infoFlags = info[1];
		int pos = 10; // flags, info flags, UID
		if ((infoFlags & 0x01) != 0)
			pos++;	// DSFID
		if ((infoFlags & 0x02) != 0)
			pos++;	// AFI
		// Bit 0x04 marks the memory-size field. Without that bit, or with a reply too short for
		// its two bytes, the size cannot be read.
		if ((infoFlags & 0x04) == 0 || info.length < pos + 2)
			throw new IOException("NfcV tag gives no memory size");
		// Both fields are stored minus one, and only the low five bits hold the size. A count byte
		// of 27 means 28 blocks, and a size byte of 3 means 4 bytes a block.
		mBlockNumber = (info[pos] & 0xFF) + 1;
		mBlockSize = (info[pos + 1] & 0x1F) + 1;
	}

	public int getBlockSize() {
		return mBlockSize;
	}

	public int getBlockNumber() {
		return mBlockNumber;
	}

	public String readOneBlock(int iBlock) throws IOException {
		byte[] res = transceive(CMD_READ_SINGLE_BLOCK, new byte[] { (byte) iBlock });
		// Drops the leading flags byte, so a 5-byte reply gives a 4-byte block.
		byte[] data = new byte[res.length - 1];
		System.arraycopy(res, 1, data, 0, data.length);
		return NFCUtility.ByteToHexString(data);
	}

	public void writeBlock(int iBlock, byte[] data) throws IOException {
		byte[] args = new byte[data.length + 1];
		// The cast keeps only the low 8 bits, so block 256 is sent as 0.
		args[0] = (byte) iBlock;
		System.arraycopy(data, 0, args, 1, data.length);
		transceive(CMD_WRITE_SINGLE_BLOCK, args);
	}

	/**
	 * Sends one addressed command; a response whose error flag is set throws.
	 */
	private byte[] transceive(byte cmd, byte[] args) throws IOException {
		byte[] req = new byte[2 + mUid.length + args.length];
		req[0] = FLAG_ADDRESSED;
		req[1] = cmd;
		System.arraycopy(mUid, 0, req, 2, mUid.length);
		System.arraycopy(args, 0, req, 2 + mUid.length, args.length);
		byte[] res = mNfcV.transceive(req);
		// Bit 0x01 of the first byte is the error flag. A null or empty reply also counts as
		// failure.
		if (res == null || res.length == 0 || (res[0] & 0x01) != 0)
			throw new IOException("NfcV command " + cmd + " failed");
		return res;
	}
}
