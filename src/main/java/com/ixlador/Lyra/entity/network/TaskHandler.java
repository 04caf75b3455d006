package com.ixlador.Lyra.entity.network;

/**
 * <h3>任务状态返回Handler</h3>
 */
public abstract class TaskHandler<T> {
    
    /**
     * 成功返回请求数据后调用，可以在此更新UI
     */
    public abstract void onSuccess(T t);
    
    /**
     * 请求连接超时调用
     */
    public abstract void onTimeOut();
    

    /**
     * 请求数据失败调用
     */
    public abstract void onFailed();
    
    /**
     * 无法连接到服务器
     */
    public abstract void onNetError();
    
    
    /**
     * 对返回的String类型数据进行转译，转译为相应的实体
     */
    public abstract T parseResult(String result);

}
