// Stand-in for the Titanium runtime's KrollAssetHelper (the host, which no registry serves):
// only the nested interface that AssetCryptImpl implements.
package org.appcelerator.kroll.util;

public class KrollAssetHelper {
	public interface AssetCrypt {
		String readAsset(String path);
	}
}
