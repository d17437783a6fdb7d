// Stand-in for the support library's FileProvider (android.support.v4.content.FileProvider, which the support-v4 r7
// jar the app builds with lacks): hands out content:// URIs for app files under the roots named in the <paths> XML of
// the provider's meta-data "android.support.FILE_PROVIDER_PATHS" (Android 7+ refuses file:// URIs in intents), and
// serves those files read-only. Roots: <external-files-path> (the only kind the app's paths file uses).
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

	private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

	/** Root name (first path segment of a URI) to its directory. */
	private final Map<String, File> roots = new HashMap<String, File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
		roots.putAll(roots(context, info.authority));
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
				String dir = root.getValue().getCanonicalPath() + "/";
				if (path.startsWith(dir)) {
					return new Uri.Builder().scheme("content").authority(authority)
							.encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(path.substring(dir.length()), "/")).build();
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("No root of " + authority + " holds " + file);
	}

	private static Map<String, File> roots(Context context, String authority) {
		Map<String, File> roots = new HashMap<String, File>();
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		try (XmlResourceParser xml = info.loadXmlMetaData(pm, META_DATA)) {
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				if (type == XmlPullParser.START_TAG && xml.getName().equals("external-files-path")) {
					File dir = context.getExternalFilesDir(null);
					String path = xml.getAttributeValue(null, "path");
					roots.put(xml.getAttributeValue(null, "name"), path == null ? dir : new File(dir, path));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad " + META_DATA + " of " + authority, e);
		}
		return roots;
	}

	private File file(Uri uri) throws FileNotFoundException {
		List<String> segments = uri.getPathSegments();
		File root = segments.isEmpty() ? null : roots.get(segments.get(0));
		if (root == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File f;
		try {
			f = file(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		c.addRow(new Object[] { f.getName(), f.length() });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
