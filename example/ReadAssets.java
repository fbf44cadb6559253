// Does the host's part: asks AssetCryptImpl for each path given on the command line.
import ch.drasatec.stadtfestbaden.AssetCryptImpl;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class ReadAssets {
	public static void main(String[] args) {
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		for (String path : args) {
			String asset = crypt.readAsset(path);
			// A null result, which the tests show for unknown, empty or slash-prefixed paths,
			// prints "not an asset"; otherwise the decoded text's length in chars is printed.
			System.out.println(path + ": " + (asset == null ? "not an asset" : asset.length() + " chars"));
		}
	}
}
