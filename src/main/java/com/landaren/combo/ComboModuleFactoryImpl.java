/*
 * Supplies the combo framework with two lookup tables keyed by the same module names: one mapping
 * each key to a module class name, and one mapping each key to that module's nested Dispatcher
 * class name. Every method builds and returns a new map, so a caller that changes a returned map
 * does not affect later calls, and the methods need no call order. The extern variants add no
 * entries.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

public class ComboModuleFactoryImpl implements IComboModuleFactory {
    @Override
    public HashMap<String, String> loadComboModules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("launch", "com.torvinor.framework.LaunchModule");
        map.put("user_agreement", "com.torvinor.module.ua.UAModule");
        map.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule");
        map.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule");
        map.put("module-abtest", "com.torvinor.module.abtest.ABTestModule");
        map.put("push", "com.torvinor.module.push.impl.FirebaseCloudMessagingPush");
        map.put("report", "com.torvinor.framework.module.report.ReportModule");
        map.put("share", "com.torvinor.module.share.sora.ShareModule");
        map.put("hoyolink", "com.torvinor.module.hoyolink.HoYoLinkModule");
        map.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule");
        map.put("web", "com.landaRen.sdk.WebViewModule");
        // passport-os is the only key in this map with no entry in loadDispatchers, so a lookup of
        // passport-os there returns null.
        map.put("passport-os", "com.torvinor.module.passport.platform.os.PassportPlatformOSModule");
        map.put("font-server", "com.torvinor.support.localhttp.FontServerModule");
        map.put("ad", "com.landaren.combo.ad.AnalyticsReporter");
        map.put("login", "com.landaren.combo.account.os.AccountModule");
        map.put("apm", "com.landaren.combo.module.apm.AstrolabeModule");
        map.put("info", "com.torvinor.framework.module.info.InfoModule");
        map.put("attribution", "com.landaren.combo.attribution.AttributionModule");
        map.put("download", "com.torvinor.module.download.DownloadModule");
        map.put("headset", "com.torvinor.module.headset.bluetooth.HeadsetBluetoothModule");
        map.put("all", "com.torvinor.framework.DispatchModule");
        map.put("h5log", "com.torvinor.framework.module.log.LogModule");
        map.put("notice", "com.torvinor.module.notice.NoticeModule");
        map.put("apm-block", "com.landaren.combo.apm.block.APMBlockModule");
        return map;
    }

    @Override
    public HashMap<String, String> loadDispatchers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("notice", "com.torvinor.module.notice.NoticeModule$Dispatcher");
        map.put("ad", "com.landaren.combo.ad.AnalyticsReporter$Dispatcher");
        map.put("download", "com.torvinor.module.download.DownloadModule$Dispatcher");
        map.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
        map.put("apm", "com.landaren.combo.module.apm.AstrolabeModule$Dispatcher");
        map.put("apm-block", "com.landaren.combo.apm.block.APMBlockModule$Dispatcher");
        map.put("module-abtest", "com.torvinor.module.abtest.ABTestModule$Dispatcher");
        map.put("report", "com.torvinor.framework.module.report.ReportModule$Dispatcher");
        map.put("login", "com.landaren.combo.account.os.AccountModule$Dispatcher");
        map.put("share", "com.torvinor.module.share.sora.ShareModule$Dispatcher");
        map.put("h5log", "com.torvinor.framework.module.log.LogModule$Dispatcher");
        map.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule$Dispatcher");
        map.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule$Dispatcher");
        map.put("headset", "com.torvinor.module.headset.bluetooth.HeadsetBluetoothModule$Dispatcher");
        map.put("hoyolink", "com.torvinor.module.hoyolink.HoYoLinkModule$Dispatcher");
        map.put("attribution", "com.landaren.combo.attribution.AttributionModule$Dispatcher");
        map.put("web", "com.landaRen.sdk.WebViewModule$Dispatcher");
        map.put("launch", "com.torvinor.framework.LaunchModule$Dispatcher");
        map.put("user_agreement", "com.torvinor.module.ua.UAModule$Dispatcher");
        map.put("push", "com.torvinor.module.push.impl.FirebaseCloudMessagingPush$Dispatcher");
        map.put("font-server", "com.torvinor.support.localhttp.FontServerModule$Dispatcher");
        map.put("info", "com.torvinor.framework.module.info.InfoModule$Dispatcher");
        map.put("all", "com.torvinor.framework.DispatchModule$Dispatcher");
        return map;
    }

    @Override
    public HashMap<String, String> loadExternModules() {
        return new HashMap<>();
    }

    @Override
    public HashMap<String, String> loadExternDispatchers() {
        return new HashMap<>();
    }
}
