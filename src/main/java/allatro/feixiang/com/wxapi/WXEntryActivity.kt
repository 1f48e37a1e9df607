/*
 * Adds no behavior; all WeChat callback handling is inherited from WXCallbackActivity.
 */
package allatro.feixiang.com.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {

}
