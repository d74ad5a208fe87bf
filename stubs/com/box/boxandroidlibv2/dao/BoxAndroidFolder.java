// Stand-in for the Box Android library's folder (not served by any registry): a BoxFolder.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxFolder;

public class BoxAndroidFolder extends BoxFolder {
}
