/*
 * Takes all its WeChat callback handling from Umeng's WXCallbackActivity unchanged.
 */
package com.evrivel.dualmode.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
