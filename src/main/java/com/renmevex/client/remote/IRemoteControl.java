package com.renmevex.client.remote;

/**
 * <p/> 远程控制接口
 */
public interface IRemoteControl {

    /**
     * 请求SDK上的屏幕截屏
     *
     * @param server 服务IP地址
     */
    public void requestScreenshot(String server);

    /**
     * 请求设备上应用列表信息
     *
     * @param server 服务IP地址
     */
    public void requestApplicationList(String server);

    /**
     * 请求设备上应用列表信息
     *
     * @param server 服务IP地址
     */
    public void requestApplicationListToB(String server);

    /**
     * 请求设备上应用列表信息
     *
     * @param server
     */
    public void requestApplicationListToC(String server);

    /**
     * 打开指定应用
     *
     * @param server      服务IP地址
     * @param packageName 应用报名
     * @param classFeature 类特征值
     */
    public void requestOpenApplication(String server, String packageName, String classFeature);

    /**
     * 下载指定应用
     *
     * @param server 服务IP地址
     * @param url    下载地址
     */
    public void requestDownloadApplication(String server, String url, String gameName, String imageUrl, String packageName);

    /**
     * 安装指定应用
     *
     * @param server 服务IP地址
     */
    public void requestInstallApplication(String server, String filePath, String gameName, String imageUrl);

    /**
     * 卸载指定应用
     *
     * @param server      服务IP地址
     * @param packageName 应用包名
     */
    public void requestUninstallApplication(String server, String packageName);

    /**
     * 删除指定应用安装包文件
     * @param server 服务IP地址
     * @param packageName 应用包名
     * */
    public void requestDeleteApplicationFile(String server, String packageName);

    /**
     * 退出应用
     *
     * @param server 服务IP地址
     */
    public void requestExitApplication(String server);

    /**
     * 上报支付状态
     * 
     * @param server 服务IP地址
     * @param isSucceed 支付状态
     */
    public void reportSPState(String server, boolean isSucceed);

    /**
     * 请求SDK进行支付操作
     *
     * @param server         服务IP地址
     * @param msg            支付消息
     */
    public void sendPayMessageToTV(String server, String msg);
    
    public void sendGameControlMessageToTV(String server, String msg);

    /**
     * 请求SDK上传用户信息
     *
     * @param server         服务IP地址
     * @param msg            用户信息
     */
    public void sendUserInfoToTV(String server, String msg);

    public void sendCalibrationMsg(String server,int type);

    /**
     * 请求扫描
     * @param server
     */
    public void requestScanDevice(String server);

    /**
     * 请求清理
     * @param server
     */
    public void requestCleanDevice(String server,String cleanJson);

    /**
     * 重置服务监听端口
     *
     * @param port 端口号
     */
    public void resetPort(int port);

    public void requestTvGameCurScenario(String server);

    public void requestAppIcon(String server,String gamePackageName);
    
    public void closeGame(String server,String gamePackageName);


}
