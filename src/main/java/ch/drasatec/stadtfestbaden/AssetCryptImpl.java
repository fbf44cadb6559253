/*
 * Serves app script files out of one embedded byte buffer. A path is looked up in a fixed table of
 * offset and length pairs, and that slice of the buffer goes through a Titanium decoding routine
 * found by reflection before it becomes a String. Both static fields are built once when the class
 * loads, and readAsset only reads them afterwards. An unknown path yields null, while a failed
 * decode is logged and yields an empty string, so callers can tell the two cases apart.
 */
package ch.drasatec.stadtfestbaden;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Implements the asset-reading hook declared by KrollAssetHelper.AssetCrypt, and readAsset is its
 * single entry point.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {
	/**
	 * ISO-8859-1 turns each char from U+0000 to U+00FF into exactly one byte. A char position in
	 * the source string is therefore the same byte offset the Range table uses.
	 */
	private static final byte assetsBytes[] = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Static initializers run in textual order, so the buffer exists before the table, though
	 * neither depends on the other.
	 */
	private static final Map<String, Range> assets = initAssets();

	/**
	 * Describes one asset as the half-open byte span [offset, offset + length) inside assetsBytes.
	 */
	private static class Range {
		int offset;
		int length;
		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * The app's packed, encrypted asset data is not in these sources. This blank placeholder of NUL
	 * chars stands in for it, exactly as long as the asset table spans (205168).
	 */
	private static String initAssetsBytes() {
		return new String(new char[205168]);
	}

	private static Map<String, Range> initAssets() {
		// The entries tile the buffer with no gaps or overlaps: each offset equals the previous
		// offset plus its length. For example, 0 + 1120 gives 1120 and 1120 + 2224 gives 3344. The
		// last entry ends at 204048 + 1120 = 205168, the full buffer size. Changing any length
		// means shifting every later offset to match.
		Map<String, Range> assetsMap = new HashMap<String, Range>();
		assetsMap.put("alloy/widgets/com.drasatec.shareButton/controllers/widget.js", new Range(0, 1120));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/FieldType3.js", new Range(1120, 2224));
		assetsMap.put("alloy/models/Video.js", new Range(3344, 736));
		assetsMap.put("ACS_Push_Helper.js", new Range(4080, 9168));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/PagesRow.js", new Range(13248, 1040));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ShareBar.js", new Range(14288, 1632));
		assetsMap.put("alloy/controllers/Win.js", new Range(15920, 464));
		assetsMap.put("alloy/widgets/com.drasatec.video/controllers/videoRow.js", new Range(16384, 1568));
		assetsMap.put("alloy/widgets/com.drasatec.directory/controllers/widget.js", new Range(17952, 4704));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType5.js", new Range(22656, 2192));
		assetsMap.put("app.js", new Range(24848, 1248));
		assetsMap.put("alloy/models/Article.js", new Range(26096, 1568));
		assetsMap.put("alloy/widget.js", new Range(27664, 816));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType7.js", new Range(28480, 688));
		assetsMap.put("alloy/backbone.js", new Range(29168, 16272));
		assetsMap.put("alloy/controllers/OptionMenu.js", new Range(45440, 1568));
		assetsMap.put("alloy/widgets/com.drasatec.video/controllers/widget.js", new Range(47008, 2848));
		assetsMap.put("alloy/widgets/com.drasatec.location/controllers/row.js", new Range(49856, 1584));
		assetsMap.put("com.drasatec.shareButton/scope.js", new Range(51440, 1456));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/SendButton.js", new Range(52896, 832));
		assetsMap.put("alloy/models/UrlTimeStamp.js", new Range(53728, 864));
		assetsMap.put("alloy/widgets/com.drasatec.favorites/controllers/widget.js", new Range(54592, 2192));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType8.js", new Range(56784, 1456));
		assetsMap.put("alloy/sync/properties.js", new Range(58240, 1120));
		assetsMap.put("com.drasatec.directory/DataClient.js", new Range(59360, 1008));
		assetsMap.put("alloy/sync/localStorage.js", new Range(60368, 1120));
		assetsMap.put("alloy/controllers/BaseController.js", new Range(61488, 688));
		assetsMap.put("com.drasatec.location/AndroidAnnotation.js", new Range(62176, 1088));
		assetsMap.put("com.drasatec.shareButton/social.js", new Range(63264, 15344));
		assetsMap.put("NotificationsCenter.js", new Range(78608, 1408));
		assetsMap.put("alloy/sync/util.js", new Range(80016, 176));
		assetsMap.put("com.drasatec.content/DataClient.js", new Range(80192, 880));
		assetsMap.put("Tools.js", new Range(81072, 848));
		assetsMap.put("com.drasatec.survey/DataClient.js", new Range(81920, 704));
		assetsMap.put("alloy/widgets/com.drasatec.location/controllers/annotation.js", new Range(82624, 1392));
		assetsMap.put("alloy/models/Favorite.js", new Range(84016, 704));
		assetsMap.put("alloy/CFG.js", new Range(84720, 944));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/FieldType1.js", new Range(85664, 1856));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ContentView.js", new Range(87520, 3408));
		assetsMap.put("ti.cloud.js", new Range(90928, 27344));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType4.js", new Range(118272, 3840));
		assetsMap.put("alloy/widgets/com.drasatec.product/controllers/detailWin.js", new Range(122112, 1712));
		assetsMap.put("alloy/widgets/com.drasatec.product/controllers/widget.js", new Range(123824, 2960));
		assetsMap.put("com.drasatec.location/DataClient.js", new Range(126784, 784));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/widget.js", new Range(127568, 3360));
		assetsMap.put("alloy/widgets/com.drasatec.modalbrowser/controllers/widget.js", new Range(130928, 3040));
		assetsMap.put("alloy/models/Category.js", new Range(133968, 1136));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/FieldType4.js", new Range(135104, 1696));
		assetsMap.put("alloy/widgets/com.drasatec.video/controllers/youtubePlayer.js", new Range(136800, 1744));
		assetsMap.put("com.drasatec.shareButton/TwitterWindow.js", new Range(138544, 1088));
		assetsMap.put("com.drasatec.product/DataClient.js", new Range(139632, 688));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/PagesView.js", new Range(140320, 1296));
		assetsMap.put("alloy/models/VideoToCategory.js", new Range(141616, 784));
		assetsMap.put("alloy/widgets/com.drasatec.survey/controllers/FieldType2.js", new Range(142400, 1968));
		assetsMap.put("AppInitService.js", new Range(144368, 1040));
		assetsMap.put("alloy/models/Location.js", new Range(145408, 1072));
		assetsMap.put("alloy/widgets/com.drasatec.product/controllers/item.js", new Range(146480, 1616));
		assetsMap.put("alloy/widgets/com.drasatec.RemoteImageView/controllers/widget.js", new Range(148096, 1808));
		assetsMap.put("alloy/widgets/com.drasatec.favoriteButton/controllers/widget.js", new Range(149904, 1488));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType3.js", new Range(151392, 1184));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType6.js", new Range(152576, 1968));
		assetsMap.put("alloy.js", new Range(154544, 2656));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType2.js", new Range(157200, 1152));
		assetsMap.put("alloy/controllers/index.js", new Range(158352, 2368));
		assetsMap.put("alloy/widgets/com.drasatec.video/controllers/catRow.js", new Range(160720, 1616));
		assetsMap.put("com.drasatec.content/BarcodeReader.js", new Range(162336, 1712));
		assetsMap.put("com.drasatec.video/DataClient.js", new Range(164048, 1072));
		assetsMap.put("alloy/widgets/com.drasatec.location/controllers/widget.js", new Range(165120, 4800));
		assetsMap.put("BaseDataClient.js", new Range(169920, 1504));
		assetsMap.put("alloy/widgets/com.drasatec.RemoteImageView/controllers/zoomWin.js", new Range(171424, 880));
		assetsMap.put("alloy/models/Product.js", new Range(172304, 1056));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/widget.js", new Range(173360, 2688));
		assetsMap.put("alloy/underscore.js", new Range(176048, 13328));
		assetsMap.put("alloy/widgets/com.drasatec.android.header/controllers/widget.js", new Range(189376, 976));
		assetsMap.put("alloy/widgets/com.drasatec.content/controllers/ViewType1.js", new Range(190352, 832));
		assetsMap.put("alloy/models/Survey.js", new Range(191184, 880));
		assetsMap.put("alloy/sync/sql.js", new Range(192064, 6672));
		assetsMap.put("alloy/models/VideoCategory.js", new Range(198736, 912));
		assetsMap.put("com.drasatec.RemoteImageView/scope.js", new Range(199648, 1344));
		assetsMap.put("alloy/widgets/com.drasatec.favorites/controllers/row.js", new Range(200992, 1104));
		assetsMap.put("alloy/controllers/Tab.js", new Range(202096, 1952));
		assetsMap.put("alloy/widgets/com.drasatec.directory/controllers/row.js", new Range(204048, 1120));
		// Wrapping the map as unmodifiable stops any change after class load. readAsset can then
		// share it across callers while only ever calling get.
		return Collections.unmodifiableMap(assetsMap);
	}

	@Override
	public String readAsset(String path) {
		// Keys must match exactly, with no trimming or leading-slash handling, so "app.js" is
		// found but "/app.js" returns null.
		Range range = assets.get(path);
		if (range == null) {
			return null;
		}
		// The decoded bytes are turned into text with the platform default charset.
		return new String(filterDataInRange(assetsBytes, range.offset, range.length));
	}

	// Decodes the given range through TiVerify, which is looked up reflectively.
	private static byte[] filterDataInRange(byte[] data, int offset, int length) {
		try {
			// The class and method are resolved again on every call, with no caching between
			// reads.
			Class<?> cls = Class.forName("org.appcelerator.titanium.TiVerify");
			// The lookup needs the exact signature (byte[], int, int), and data.getClass()
			// supplies the byte[] type. Passing cls as the invoke target is harmless because
			// Method.invoke ignores the target for a static method. The result is cast straight to
			// byte[].
			return (byte[]) cls.getMethod("filterDataInRange", data.getClass(), Integer.TYPE, Integer.TYPE)
				.invoke(cls, data, offset, length);
		} catch (Exception ex) {
			// Any failure is logged and mapped to an empty array, so readAsset returns "" rather
			// than throwing. Such failures include a missing class or method, an exception thrown
			// inside the call, or a wrong return type.
			Log.e("AssetCryptImpl", "Unable to load asset data.", ex);
			return new byte[0];
		}
	}

}
