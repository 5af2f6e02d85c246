/*
 * Builds a Tag whose service is a dynamic proxy onto this object, so the tag technologies' calls
 * land in invoke(), which answers from the block array and the NDEF message.
 */
package standin;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * STAND-IN for an NFC tag (a device, not rebuilt): a tag of one kind that keeps its memory in
 * blocks and its NDEF message, and answers the NFC service's calls (connect, transceive, NDEF read
 * and write) the way the tag would: MIFARE Classic READ/WRITE/AUTH with key A or B, Ultralight
 * READ (four pages) and WRITE, ISO 15693 system information and single-block read and write.
 * intent() hands it to the activity as the system does on a tag discovery.
 */
public class NfcTag implements InvocationHandler {
	public final byte[] id;
	public final byte[][] blocks;
	public final byte[] key;
	public NdefMessage ndef;
	private final int[] techs;
	private final Bundle[] extras;
	private int connected = -1;
	private int timeout = 0;

	private NfcTag(byte[] id, int blockCount, int blockSize, byte[] key, int[] techs, Bundle[] extras) {
		this.id = id;
		this.blocks = new byte[blockCount][blockSize];
		this.key = key;
		this.techs = techs;
		this.extras = extras;
	}

	private static Bundle nfcA(int sak) {
		Bundle b = new Bundle();
		b.putShort("sak", (short) sak);
		b.putByteArray("atqa", new byte[] { 0x44, 0 });
		return b;
	}

	/** A MIFARE Classic 1K tag: 64 blocks of 16 bytes, every sector opened by the given key. */
	public static NfcTag classic(byte[] key) {
		return new NfcTag(new byte[] { 1, 2, 3, 4 }, 64, 16, key,
				new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC }, new Bundle[] { nfcA(0x08), null });
	}

	/** A MIFARE Ultralight tag: 16 pages of 4 bytes. */
	public static NfcTag ultralight() {
		Bundle ul = new Bundle();
		ul.putBoolean("isulc", false);
		return new NfcTag(new byte[] { 4, 1, 2, 3, 4, 5, 6 }, 16, 4, null,
				new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT }, new Bundle[] { nfcA(0x00), ul });
	}

	/** An ISO 15693 tag of blockCount blocks of 4 bytes. */
	public static NfcTag vicinity(int blockCount) {
		Bundle v = new Bundle();
		v.putByte("respflags", (byte) 0);
		v.putByte("dsfid", (byte) 0);
		return new NfcTag(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0xE0 }, blockCount, 4, null,
				new int[] { TagTechnology.NFC_V }, new Bundle[] { v });
	}

	/** A tag holding only an NDEF message (type 2, writable). */
	public static NfcTag ndefOnly(NdefMessage message) {
		Bundle n = new Bundle();
		n.putParcelable("ndefmsg", message);
		n.putInt("ndefmaxlength", 144);
		n.putInt("ndefcardstate", 2);
		n.putInt("ndeftype", 2);
		NfcTag t = new NfcTag(new byte[] { 4, 9, 9, 9, 9, 9, 9 }, 0, 0, null,
				new int[] { TagTechnology.NFC_A, TagTechnology.NDEF }, new Bundle[] { nfcA(0x00), n });
		t.ndef = message;
		return t;
	}

	public Tag tag() {
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
				new Class<?>[] { INfcTag.class }, this);
		return new Tag(id, techs, extras, 1, 0, service);
	}

	/** The intent the system gives the activity when this tag comes near. */
	public Intent intent() {
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
		intent.putExtra(NfcAdapter.EXTRA_ID, id);
		if (ndef != null)
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { ndef });
		return intent;
	}

	private byte[] command(byte[] c) {
		int op = c[0] & 0xFF;
		if (connected == TagTechnology.NFC_V) {
			op = c[1] & 0xFF;
			int n = c.length > 10 ? c[10] & 0xFF : 0;
			if (op == 0x2B) // system information: flags, info flags, UID, memory size
				return concat(new byte[] { 0, 0x04 }, id, new byte[] { (byte) (blocks.length - 1), 3 });
			if (op == 0x20)
				return concat(new byte[] { 0 }, blocks[n]);
			if (op == 0x21) {
				blocks[n] = Arrays.copyOfRange(c, 11, 11 + 4);
				return new byte[] { 0 };
			}
			return new byte[] { 1 };
		}
		int n = c[1] & 0xFF;
		// Reads wrap around the memory, so an Ultralight read at page 14 returns pages 14, 15, 0
		// and 1.
		if (op == 0x30) { // READ: one block, or four pages
			byte[] out = new byte[16];
			for (int i = 0; i < 16; i += blocks[0].length)
				System.arraycopy(blocks[(n + i / blocks[0].length) % blocks.length], 0, out, i, blocks[0].length);
			return out;
		}
		if (op == 0xA0 || op == 0xA2) { // WRITE a block or a page
			blocks[n] = Arrays.copyOfRange(c, 2, 2 + blocks[0].length);
			return new byte[0];
		}
		// Reads and writes here need no prior AUTH, unlike a real Classic tag, and AUTH with key A
		// or B passes for any sector when bytes 6 to 11 equal key.
		if ((op == 0x60 || op == 0x61) && Arrays.equals(Arrays.copyOfRange(c, 6, 12), key))
			return new byte[0]; // AUTH passed
		return null;
	}

	private static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts)
			len += p.length;
		byte[] out = new byte[len];
		int pos = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, pos, p.length);
			pos += p.length;
		}
		return out;
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) {
		switch (m.getName()) {
		case "connect":
			connected = (Integer) a[1];
			return 0;
		case "reconnect":
		case "ndefMakeReadOnly":
		case "formatNdef":
			return 0;
		case "setTimeout":
			timeout = (Integer) a[1];
			return 0;
		case "getTimeout":
			return timeout;
		case "getTechList":
			return techs;
		case "transceive":
			byte[] r = command((byte[]) a[1]);
			return new TransceiveResult(r == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, r);
		case "ndefRead":
			return ndef;
		case "ndefWrite":
			ndef = (NdefMessage) a[1];
			return 0;
		case "isNdef":
			return ndef != null;
		case "isPresent":
		case "ndefIsWritable":
		case "canMakeReadOnly":
		case "isTagUpToDate":
			return true;
		case "getMaxTransceiveLength":
			return 253;
		case "getExtendedLengthApdusSupported":
			return false;
		default:
			return null;
		}
	}

	/**
	 * The tag technologies (MifareClassic, NfcV, Ndef, ...) connect, transceive and close through
	 * the tag's service, as on a device: this empty shadow takes the place of Robolectric's, which
	 * only keeps a connected flag, so their own code runs.
	 */
	@Implements(className = "android.nfc.tech.BasicTagTechnology")
	public static class Technology {
	}
}
