/*
 * Callback that receives a platform and its share parameters to edit.
 */
package com.peltevio.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 设置分享时自定义的编辑
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
