package com.ixlador.Lyra.entity.network.mcs;

/**
 * 打点统计的请求体
 */
public class CountRequestEntity {
    /** 活动id */
    public String activityId;
    /**
     * 上报动作：30为上报活动点击
     * */
    public String action;
    /** 客户ID：customerId{"data":""}*/
    public String customerId;
    /** 手机号：telephone*/
    public String mobile;
    /** 所在地市：location */
    public String location;
    /** 设备型号：clientType 定为android*/
    public String clientType;
    /** appList：如果是非激活，必须上传对应应用安装情况 不传则不返回*/
    public String appList;
    /** 设备应用的 ID：reserve1 如为品牌应用必须上传*/
    public String adid;
    /** Imei (必传字段)：Imei*/
    public String imei;
    /** 广告位ID：reserve2*/
    public String sourceid;
    /** 时间戳(精确到毫秒)：ts */
    public long timestamp;
    /** 手机的 ip 地址 reserve3*/
    public String ip;
    /** 设备 mac(必传字段)：reserve4*/
    public String mac;
    /** deviceId(安卓传 Imei；其他平台原接口传什么传什么)：deviceId*/
    public String deviceId;
}
