/*
 * The callbacks through which McsHttpRequest reports each request's single outcome: failure text,
 * reply text or timeout.
 */
package com.ixlador.Lyra.entity.network.mcs;

/**
 * 对应http请求的处理函数
 */
public interface McsTaskHandler {
	public abstract void onFailed(String errorReason);//请求访问成功但是数据错误或传回数据为错误码
	public abstract void onSuccess(String result);//请求访问成功并且传回数据
	public abstract void onTimeOut();//请求访问超时
}
