package com.ixlador.Lyra.entity.network.mcs;

/**
 * 在活动到达和展示时，需要上报给mcs平台，以及进行打点统计
 *
 */
public class McsToken {

    /**
     * 网络标识：sourceId
     * */
    public int sourceId;
    /**
     * toke：token
     * */
    public String token;
}
