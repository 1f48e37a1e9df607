/*
 * Declares two payment entry points, one taking Alipay order fields, the other WeChat Pay
 * parameters.
 */
package allatro.feixiang.com.app

interface Pay {
    fun aliPay(partner:String,seller:String,outTradeNo:String,orderSubject:String,orderBody:String,price:String,callbackUrl:String);
    fun wxPay(appid:String,partnerid:String,prepayid:String,packages:String,noncestr:String,timestamp:String,sign:String);
}
