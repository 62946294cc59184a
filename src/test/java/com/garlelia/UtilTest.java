/*
 * Checks the SDK's utility classes under Robolectric. It covers PBAESUtils's seeded cipher,
 * parsing of the bundled item-mapping asset, persistence of the generated uid per file, and
 * CkCrashHandler. The crash handler must write one crash file and then pass the exception to the
 * default handler that was set before it was installed.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garlelia.util.CkCrashHandler;
import com.garlelia.util.CkItemMapping;
import com.garlelia.util.FileCache;
import com.garlelia.util.PBAESUtils;
import com.garlelia.util.UidXmlParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class UtilTest extends SdkHarness {

	@Test
	public void theCipherRoundTripsAndRefusesPlainText() {
		// Encryption is deterministic per seed: the same seed and text give the same cipher, and
		// another seed gives another. Decrypting with the wrong seed, or text that is not cipher,
		// gives null instead of throwing.
		String cipher = PBAESUtils.encrypt("seed", "46000 支付");
		assertEquals(cipher, PBAESUtils.encrypt("seed", "46000 支付"));
		assertNotEquals(cipher, PBAESUtils.encrypt("other", "46000 支付"));
		assertEquals("46000 支付", PBAESUtils.decrypt("seed", cipher));
		assertNull(PBAESUtils.decrypt("other", cipher));
		assertNull(PBAESUtils.decrypt("seed", "<plugins></plugins>"));
	}

	@Test
	public void thePlainMappingIsParsed() throws Exception {
		CkItemMapping mapping = new CkItemMapping(app.getAssets().open(CkGlobalSetting.ITEM_MAPPER));
		assertEquals("20001", mapping.getChannelID());
		assertEquals("10001", mapping.getAppID());
		assertEquals("90001", mapping.getUniPayWebAppId());
		assertEquals("Game items", mapping.getMDOBusinessName());
		// For pay code 001, getPaySDKInfo returns the shared itemName, itemPrice and itemNumber
		// plus fields that depend on the type. Copying into a TreeMap sorts the keys so toString
		// is stable, e.g. type 2 gives {amount=600, goodsId=101, merId=9001}.
		int[] types = { 0, 1, 2, 3, 101, 102, 201, 254 };
		String[] expected = {
				"{billing_index=001}",
				"{mm_code=30000800000101}",
				"{amount=600, goodsId=101, merId=9001}",
				"{bussiness_index=01, content_id=000001, pay_code_index=01}",
				"{gameaccount=player, monthly=0, vaccode=001, vacmode=single}",
				"{payCode=001}",
				"{alias=TOOL1}",
				"{pbdesc=100 gold coins, pbmoney=6, pbname=100 Gold}" };
		for (int i = 0; i < types.length; i++) {
			Map<String, String> info = new TreeMap<String, String>(mapping.getPaySDKInfo("001", types[i]));
			assertEquals("100 Gold", info.remove("itemName"));
			assertEquals("600", info.remove("itemPrice"));
			assertEquals("1", info.remove("itemNumber"));
			assertEquals(expected[i], info.toString());
		}
		assertEquals("mdo01", mapping.getPaySDKChannel("001", 3));
		assertEquals(3, mapping.getXMLItemObjects().getLength());
		// An unknown code gives null, and so does code 002 with type 1, which has no entry for
		// that type.
		assertNull(mapping.getPaySDKInfo("999", 0));
		assertNull(mapping.getPaySDKInfo("002", 1));
		assertNull(mapping.getPaySdkItemInfo("999"));
	}

	@Test
	public void theUidIsKeptAcrossInstances() {
		// A second parser on the same file returns the same uid and time, so the first one's
		// values are stored and read back; another file name gets a different uid.
		UidXmlParser first = new UidXmlParser(app, "uid_info.xml");
		UidXmlParser again = new UidXmlParser(app, "uid_info.xml");
		assertEquals(first.getUid(), again.getUid());
		assertEquals(first.getUidTime(), again.getUidTime());
		assertNotEquals(first.getUid(), new UidXmlParser(app, "other_uid.xml").getUid());
	}

	@Test
	public void anUncaughtExceptionIsWrittenThenPassedOn() throws Exception {
		// Storage is mounted so the crash file can be written, and sInstance is reset so
		// getInstance builds a handler that captures the recording handler set below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.lang.reflect.Field instance = CkCrashHandler.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		try {
			CkCrashHandler.getInstance().init(app);
			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			// A second init leaves the same default handler in place rather than wrapping the
			// first.
			CkCrashHandler.getInstance().init(app);
			assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			thread.start();
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom", passedOn.get(0).getMessage());
		// Exactly one crash file exists, and it holds the exception's class and message.
		File[] crashes = new FileCache(app, CkGlobalSetting.CRASH_DIR).getFileCache().listFiles();
		assertEquals(1, crashes.length);
		String text = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
		assertTrue(text.contains("java.lang.IllegalStateException: boom"));
	}
}
