/*
 * Checks AssetCryptImpl only through the AssetCrypt interface. Known paths decode to texts of
 * fixed length, and paths that don't match exactly give null. When the decode can't reach
 * TiVerify, the read gives an empty string and a logged message. The last test loads a second copy
 * of the class in its own loader and briefly redirects standard error, restoring it before
 * asserting.
 */
package ch.drasatec.stadtfestbaden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest {
	private final KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();

	@Test
	public void readsAnAssetAsLongAsItsRange() {
		assertEquals(1248, crypt.readAsset("app.js").length());
		assertEquals(16272, crypt.readAsset("alloy/backbone.js").length());
		assertEquals(1120, crypt.readAsset("alloy/widgets/com.drasatec.directory/controllers/row.js").length());
	}

	@Test
	public void unknownPathGivesNull() {
		assertNull(crypt.readAsset("nope.js"));
		// Paths are matched exactly as given, so a leading slash is not dropped.
		assertNull(crypt.readAsset("/app.js"));
		assertNull(crypt.readAsset(""));
	}

	@Test
	public void failedDecodeGivesEmptyStringAndLogs() throws Exception {
		// Loads AssetCryptImpl afresh through a loader that can't see TiVerify.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.equals("org.appcelerator.titanium.TiVerify")) {
					throw new ClassNotFoundException(name);
				}
				// Nested classes share this prefix. Everything else, including AssetCrypt, comes
				// from the parent, which keeps the cast below valid.
				if (!name.startsWith("ch.drasatec.stadtfestbaden.AssetCryptImpl")) {
					return super.loadClass(name, resolve);
				}
				// Defining the bytes here instead of delegating makes this loader resolve TiVerify
				// for the copy, so the refusal above applies.
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		KrollAssetHelper.AssetCrypt isolated = (KrollAssetHelper.AssetCrypt) loader
			.loadClass(AssetCryptImpl.class.getName()).getDeclaredConstructor().newInstance();
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		System.setErr(new PrintStream(logged, true));
		try {
			assertEquals("", isolated.readAsset("app.js"));
		} finally {
			System.setErr(err);
		}
		assertTrue(logged.toString().contains("Unable to load asset data."));
	}
}
