/*
 * A write-only request body: the class only sets its fields and never reads them. By default Gson
 * leaves out any field that is still null, so unset values are absent from the json that is sent.
 */
package com.ixlador.Lyra.entity.network.mcs;

/**
 * 注册统计上报的请求体，由Gson转为json
 * */
public class JxzstatEntity {
    /**
     * 上报动作
     * */
    private String action;
    /**
     * 渠道号
     * */
    private String channelId;
    /**
     * 客户端类型
     * */
    private String clientType;
    /**
     * 客户id
     * */
    private String customerId;
    /**
     * 设备id
     * */
    private String deviceId;
    /**
     * 手机号
     * */
    private String mobile;

    public void setAction(String action) {
        this.action = action;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
