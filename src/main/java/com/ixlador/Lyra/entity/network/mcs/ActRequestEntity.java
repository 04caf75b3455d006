package com.ixlador.Lyra.entity.network.mcs;

import java.util.ArrayList;

/**
 * 在活动到达和展示时，需要上报给mcs平台，以及进行打点统计
 * */
public class ActRequestEntity {
    /**
     * 活动id
     * */
    public String actid;
    /**
     * 上报动作：20为上报活动到达或展示，30为上报活动点击。
     * */
    public int action;
    /**
     * 信道：如果是从原始运营数据，带入的为C段，平台包推送传入D段
     * */
    public int sourceid;

    /**
     * 接入时间
     * */
    public String time;
    /**
     * 手机号：phone
     * */
    public String phone;
    /**
     * ip
     * */
    public String ip;
    /**
     * 设备型号：android
     * */
    public String clientType;
    /**
     * 签名：(时间+手机号+ip+clientType)的加密
     * */
    public String sign;
    /**
     * 取不到的不返回，整体没获取到的为空
     * */
    public ArrayList<McsToken> token;
}
