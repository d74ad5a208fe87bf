// Stand-in for the Box Android library's collection (not served by any registry): a BoxCollection.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxCollection;

public class BoxAndroidCollection extends BoxCollection {
}
