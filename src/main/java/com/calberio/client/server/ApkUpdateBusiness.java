/*
 * Checks a remote XML description for a newer build of the app. parseUpdateXML fetches the
 * document through getUpdateXML with a fresh HttpClient and decodes it as GB2312. It reads the
 * version, url and desc child elements into an entity, then shuts down the client's connection
 * manager. checkUpdate returns that entity only when its version is numerically higher than the
 * installed version name, and shouldUpdate applies the same comparison to a version string from
 * the caller. Network and parse errors propagate to the caller.
 */
package com.calberio.client.server;

import android.content.Context;

import com.calberio.client.CalberioApplication;
import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.utils.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApkUpdateBusiness {

	public static RenmeVexUpdateEntity checkUpdate(Context context)
			throws Exception {
		RenmeVexUpdateEntity mApkUpdateBean = parseUpdateXML();
		String _apkVersion = mApkUpdateBean.getApkVersion();
		// Versions are compared part by part between dots, missing parts counting as 0. Any
		// other non-digit character makes Long.parseLong throw.
		String installedVersionName = Utils.getVersionName(context);
		if (compareVersions(_apkVersion, installedVersionName) > 0) {
			return mApkUpdateBean;
		}
		// A remote version that is equal to or older than the installed one yields null, so
		// callers must check for null.
		return null;
	}

    /**
     * Uses the same comparison as checkUpdate, but against a version string supplied
     * by the caller.
     */
    public static boolean shouldUpdate(Context context, String lastVersion)
			throws Exception {
		String installedVersionName = Utils.getVersionName(context);
        if (compareVersions(lastVersion, installedVersionName) > 0) {
            return true;
        }
		return false;
	}

	/**
	 * Returns 1, -1 or 0. Example: "1.10" against "1.9" splits into [1,10] and [1,9]; the first
	 * parts tie at 1, then 10 > 9 returns 1, so "1.10" counts as newer, which a plain string
	 * comparison would get wrong.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong(x[i]) : 0;
			long q = i < y.length ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q ? 1 : -1;
			}
		}
		return 0;
	}

	private static RenmeVexUpdateEntity parseUpdateXML()
			throws XmlPullParserException, ClientProtocolException, IOException {
		RenmeVexUpdateEntity mApkUpdateBean = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		HttpClient httpClient = new DefaultHttpClient();
		try {
		Reader mReader = getUpdateXML(httpClient);
		parser.setInput(mReader);
		mApkUpdateBean = new RenmeVexUpdateEntity();
		// The first tag is the root, and require is given the root's own name, so any root name is
		// accepted.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, parser.getName());
		// A child other than version, url or desc is not consumed, so the next nextTag lands on
		// that child's end tag and the loop stops there; later children are not read.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("version")) {
				// nextText leaves the parser on the element's end tag, so the next nextTag moves
				// to the following sibling or to the root's end tag.
				mApkUpdateBean.setApkVersion(parser.nextText());
			} else if (name.equals("url")) {
				mApkUpdateBean.setApkUrl(parser.nextText());
			} else if (name.equals("desc")) {
				mApkUpdateBean.setApkDesc(parser.nextText());
			}
		}
		parser.require(XmlPullParser.END_TAG, null, parser.getName());
		return mApkUpdateBean;
		} finally {
			// Runs after the whole response has been read inside the try block, whether parsing
			// succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static Reader getUpdateXML(HttpClient httpClient) throws ClientProtocolException,
			IOException {
		HttpGet httpRequest = new HttpGet(CalberioApplication.APK_UPDATE_MYSELF_URL);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		HttpEntity httpEntity = httpResponse.getEntity();
		// The charset is fixed and does not depend on any charset the response declares.
		Reader mXMLReader = new InputStreamReader(httpEntity.getContent(),
				"GB2312");
		return mXMLReader;
	}
	
}
