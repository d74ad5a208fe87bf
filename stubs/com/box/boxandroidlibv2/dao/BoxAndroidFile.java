// Stand-in for the Box Android library's file (not served by any registry): a BoxFile.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxFile;

public class BoxAndroidFile extends BoxFile {
}
