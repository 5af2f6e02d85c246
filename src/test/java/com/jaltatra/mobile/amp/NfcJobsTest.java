/*
 * Tests the NFC actions against tags built by NfcTag and presented to the activity as new intents.
 * The @Before step turns NFC on and opens the service whose handle nfc every later action uses.
 * near clears messages before presenting a tag, so 66326 can be checked on its own, with the
 * handle at index 3 and the tag type ordinal at index 4. read and write wrap the block actions,
 * and read turns a failed answer into null.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.jaltatra.mobile.amp.util.NFCUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.Engine;
import standin.Launcher;
import standin.NfcTag;

public class NfcJobsTest extends AppTest {
	private int nfc;

	@Before
	public void nfcOn() {
		// The feature flag, the hardware and the adapter state all have to be on before action 119
		// with 0 opens a new service.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		nfc = (Integer) app.ask(119, "i", 0)[1];
	}

	private void near(NfcTag tag) {
		Engine.clearMessages();
		Launcher.controller.newIntent(tag.intent());
	}

	private String read(int block) {
		// Blocks come back as hex strings of two uppercase digits per byte.
		Object[] r = app.ask(135, "is", nfc, block);
		return (Integer) r[1] == 1 ? (String) r[2] : null;
	}

	private int write(int block, String hex) {
		return (Integer) app.ask(136, "i", nfc, block, hex)[1];
	}

	@Test
	public void openFindAndClose() {
		assertTrue(nfc != 0);
		// Opening with an existing handle returns that same handle.
		assertEquals("the same service again", nfc, app.ask(119, "i", nfc)[1]);
		// A classic tag whose key is six 0xFF bytes.
		near(NfcTag.classic(new byte[] { -1, -1, -1, -1, -1, -1 }));
		int[] found = Engine.messages(66326).get(0);
		assertEquals(nfc, found[3]);
		assertEquals(NFCUtility.EonTagType.MifareClassic.ordinal(), found[4]);
		app.dispatch(120, nfc);
		assertEquals("closed", 0, app.ask(123, "i", nfc)[1]);

		// With the adapter off, opening answers 0.
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
		assertEquals("NFC off", 0, app.ask(119, "i", 0)[1]);
	}

	@Test
	public void launchTagIsHandledOnce() {
		// The launch intent carries a tag. The first resume reports it, but a later resume does
		// not report it again.
		activity.setIntent(NfcTag.classic(new byte[] { -1, -1, -1, -1, -1, -1 }).intent());
		Engine.clearMessages();
		Launcher.controller.pause().resume();
		assertEquals(1, Engine.messages(66326).size());
		Launcher.controller.pause().resume();
		assertEquals("the launch tag is not found again", 1, Engine.messages(66326).size());
	}

	@Test
	public void tagFacts() {
		near(NfcTag.classic(new byte[] { -1, -1, -1, -1, -1, -1 }));
		assertEquals("01020304", app.ask(127, "s", nfc)[1]);
		// Action 123 answers the product of 124 and 125: 16 × 64 = 1024 here, and 4 × 28 = 112 for
		// the vicinity tag.
		assertEquals(1024, app.ask(123, "i", nfc)[1]);
		assertEquals(16, app.ask(124, "i", nfc)[1]);
		assertEquals(64, app.ask(125, "i", nfc)[1]);
		assertEquals(16, app.ask(126, "i", nfc)[1]);
		app.dispatch(121, nfc, 700);
		assertEquals(700, app.ask(122, "i", nfc)[1]);
		// A negative timeout leaves the earlier 700 in place.
		app.dispatch(121, nfc, -5);
		assertEquals("a bad timeout is ignored", 700, app.ask(122, "i", nfc)[1]);
	}

	@Test
	public void classicBlocksWithTheUserKey() {
		// The tag's key is the bytes of "secret". Block 4's first byte is set so a real read
		// differs from an empty block.
		NfcTag tag = NfcTag.classic("secret".getBytes(StandardCharsets.UTF_8));
		tag.blocks[4][0] = 0x11;
		near(tag);
		app.dispatch(133, nfc);
		// A read fails until action 132 supplies the key.
		assertEquals("a wrong key opens nothing", null, read(4));
		app.dispatch(132, nfc, "secret");
		assertEquals("11000000000000000000000000000000", read(4));
		// Writing two bytes fills the rest of the 16-byte block with zeros, and the tag's own
		// block changes as well.
		assertEquals(1, write(5, "0102"));
		assertEquals("01020000000000000000000000000000", read(5));
		assertEquals(1, tag.blocks[5][0]);
		// Block 64 lies past blocks 0 to 63.
		assertEquals("out of range", null, read(64));
		app.dispatch(134, nfc);
	}

	@Test
	public void ultralightReadAfterWrite() {
		NfcTag tag = NfcTag.ultralight();
		near(tag);
		app.dispatch(133, nfc);
		// Ultralight pages hold 4 bytes, so a read gives 8 hex digits.
		assertEquals("00000000", read(4));
		assertEquals(1, write(5, "CAFEBABE"));
		assertEquals("CAFEBABE", read(5));
		assertEquals("pages below 4 are locked", 0, write(2, "00000000"));
	}

	@Test
	public void vicinityBlocks() {
		NfcTag tag = NfcTag.vicinity(28);
		near(tag);
		assertEquals(4, app.ask(124, "i", nfc)[1]);
		assertEquals(28, app.ask(125, "i", nfc)[1]);
		assertEquals(112, app.ask(123, "i", nfc)[1]);
		app.dispatch(133, nfc);
		assertEquals(1, write(3, "0A0B0C0D"));
		assertEquals("0A0B0C0D", read(3));
		// The write reaches the tag's own block as raw bytes.
		assertArrayEquals(new byte[] { 10, 11, 12, 13 }, tag.blocks[3]);
	}

	@Test
	public void ndefRecords() {
		NdefMessage msg = new NdefMessage(NdefRecord.createUri("http://127.0.0.1/x"),
				NdefRecord.createExternal("example.com", "kind", "data".getBytes(StandardCharsets.UTF_8)));
		NfcTag tag = NfcTag.ndefOnly(msg);
		near(tag);
		// A tag with only an NDEF message reports the NDEFOnly type, and its two records are read
		// by index, 1 being the external one.
		assertEquals(NFCUtility.EonTagType.NDEFOnly.ordinal(), Engine.messages(66326).get(0)[4]);
		assertEquals(2, app.ask(128, "i", nfc)[1]);
		Object[] r = app.ask(129, "isss", nfc, 1);
		assertEquals(NFCUtility.EonNdefRecordType.EXTERNALMESSAGE.ordinal(), r[1]);
		assertEquals("example.com", r[2]);
		assertEquals("kind", r[3]);
		assertEquals("data", r[4]);

		// Action 130 queues records and 131 writes them together, replacing the tag's URI and
		// external records; the text payload holds the bare text.
		app.dispatch(130, nfc, NFCUtility.EonNdefRecordType.TEXTMESSAGE.ordinal(), "", "", "hello");
		app.dispatch(130, nfc, NFCUtility.EonNdefRecordType.MIMEMESSAGE.ordinal(), "", "text/plain", "hi");
		app.dispatch(131, nfc);
		assertEquals(2, tag.ndef.getRecords().length);
		assertEquals("hello", new String(tag.ndef.getRecords()[0].getPayload(), StandardCharsets.UTF_8));
		assertEquals("text/plain", tag.ndef.getRecords()[1].toMimeType());
	}

	@Test
	public void badRecordIsShownToTheUser() {
		// A MIME record with an empty type is refused with a toast, which appears once the main
		// looper idles.
		near(NfcTag.ndefOnly(new NdefMessage(NdefRecord.createUri("http://127.0.0.1/"))));
		app.dispatch(130, nfc, NFCUtility.EonNdefRecordType.MIMEMESSAGE.ordinal(), "", "", "x");
		Engine.idleMain();
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}
}
