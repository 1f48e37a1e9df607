package allatro.feixiang.com.util

import android.content.Context

import com.leon.channel.helper.ChannelReaderUtil

object ChannelUtil {
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The market channel written into the APK, "" when it carries none. */
    fun getChannel(context: Context): String = ChannelReaderUtil.getChannel(context) ?: ""
}
