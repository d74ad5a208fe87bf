// Stand-in for the Box Android library's client (not served by any registry): a BoxClient whose
// parser hands back the BoxAndroid* types. The system property safebox.box.url (for example
// http://127.0.0.1:8080) points it at the replacement Box server (servers.BoxServer); unset, the
// client keeps Box's own addresses.
package com.box.boxandroidlibv2;

import java.net.URI;

import com.box.boxandroidlibv2.dao.BoxAndroidCollection;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.BoxConfigBuilder;
import com.box.boxjavalibv2.IBoxConfig;
import com.box.boxjavalibv2.dao.BoxResourceType;
import com.box.boxjavalibv2.dao.IBoxType;
import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

public class BoxAndroidClient extends BoxClient {

	public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser, IBoxConfig config) {
		super(clientId, clientSecret, hub, parser, config == null ? configFromSetting() : config);
	}

	private static IBoxConfig configFromSetting() {
		String url = System.getProperty("safebox.box.url");
		if (url == null) {
			return null;
		}
		URI server = URI.create(url);
		BoxConfigBuilder builder = new BoxConfigBuilder();
		// Each endpoint group (API, upload, download, sign-in) gets this one scheme and authority,
		// so every call reaches the single replacement server; Box's own defaults send uploads to
		// a separate host.
		builder.apiUrlScheme(server.getScheme());
		builder.apiUrlAuthority(server.getAuthority());
		builder.setUploadUrlScheme(server.getScheme());
		builder.setUploadUrlAuthority(server.getAuthority());
		builder.setDownloadUrlScheme(server.getScheme());
		builder.setDownloadUrlAuthority(server.getAuthority());
		builder.setAuthUrlScheme(server.getScheme());
		builder.setOAuthUrlAuthority(server.getAuthority());
		return builder.build();
	}

	@Override
	protected IBoxResourceHub createResourceHub() {
		return new BoxResourceHub() {
			@Override
			protected Class getObjectClassGivenConcreteIBoxType(IBoxType type) {
				if (type == BoxResourceType.FILE) {
					return BoxAndroidFile.class;
				} else if (type == BoxResourceType.FOLDER) {
					return BoxAndroidFolder.class;
				} else if (type == BoxResourceType.OAUTH_DATA) {
					return BoxAndroidOAuthData.class;
				} else if (super.getObjectClassGivenConcreteIBoxType(type) == com.box.boxjavalibv2.dao.BoxCollection.class) {
					return BoxAndroidCollection.class;
				}
				return super.getObjectClassGivenConcreteIBoxType(type);
			}
		};
	}
}
