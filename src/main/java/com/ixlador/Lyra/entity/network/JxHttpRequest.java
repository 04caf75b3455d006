/*
 * Builds requests for the app's web API and sends them through an HttpAsyncTaskManager. Each
 * endpoint method writes its arguments into the instance's params map, then sends params and
 * header to the base URL plus a path. Every call passes method 1, so all requests go out as
 * form-encoded POSTs. Parameters and headers live in fields and nothing removes them, so entries
 * from earlier calls on the same instance are sent again with later ones. Because params is a
 * TreeMap, the form body lists keys in sorted order.
 */
package com.ixlador.Lyra.entity.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class JxHttpRequest {
    private static String       TAG       = JxHttpRequest.class.getSimpleName();

    /**
     * Base address, read from the system property jx.url with a fixed fallback when each instance
     * is created. Endpoint paths are appended directly, so the value must end with a slash: a base
     * ending in app.webapi/ plus login gives app.webapi/login.
     */
    private final String        URL       = System.getProperty("jx.url", "http://203.0.113.10:8080/app.webapi/");//URL, 设置项 jx.url
    private final String        URL_YOUDAO = "http://fanyi.youdao.com/openapi.do";//有道URL
    //接口
    public static String        EVENT_URL = "http://events.example/act/view?id=";
    public static String        EVENT_URL_SHARE = "http://events.example/act/share?id=";
    
    /**
     * Sorted by key, so the body built from it is in ascending key order. The same map object is
     * handed to the manager, not a copy, and a background task reads it later.
     */
    private SortedMap<String, String> params    = new TreeMap<String, String>();
    /**
     * Headers added here go with every later request from this instance.
     */
    private Map<String, String> header    = new HashMap<String, String>();
    HttpAsyncTaskManager        manager;

    public JxHttpRequest(Context context) {
        manager = new HttpAsyncTaskManager(context);
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public void setParameters(Map<String, String> param) {
        params.putAll(param);
    }

    /**
     * Returns the live map, so a change made by the caller is sent with the next request;
     * getHeader below behaves the same way.
     */
    public SortedMap<String, String> getParams() {
        return params;
    }

    public void setHeader(String key, String value) {
        header.put(key, value);
    }

    public void setHeaders(Map<String, String> param) {
        header.putAll(param);
    }

    public Map<String, String> getHeader() {
        return header;
    }
    

    /**
     * 登陆地址
     * 
     * @param loginName
     * @param verifyCode
     * @param handler
     */
    public void login(String loginName, String verifyCode,
            String serialNumber, TaskHandler<?> handler) {
        // For login("a", "1", "s") the sorted body is loginName=a&serialNumber=s&verifyCode=1.
        params.put("loginName", loginName);
        params.put("verifyCode", verifyCode);
        params.put("serialNumber", serialNumber);
        manager.request(URL + "login", 1, params,
                header, handler);
    }

    /**
     * 系统初始化地址
     * 
     * @param serialNumber
     * @param handler
     */
    public void init(String serialNumber, TaskHandler<?> handler) {
        params.put("serialNumber", serialNumber);
        manager.request(URL + "init", 1, params,
                header, handler);
    }

    /**
     * 校验码地址
     * 
     * @param loginName
     * @param handler
     */
    public void getVerifyCode(String loginName, TaskHandler<?> handler) {
        params.put("loginName", loginName);
        manager.request(URL + "verifyCode", 1, params,
                header, handler);
    }

    /**
     * 获取活动列表
     * 
     * @param pageNumber
     *            页号
     * @param pageSize
     *            每页尺寸
     * @param handler
     */
    public void getActivityList(int type, int pageNumber, int pageSize,
            String loginName, String token, TaskHandler<?> handler) {
        // The key is the literal text param[type]. Only values are URL-encoded, so the brackets go
        // out as written.
        params.put("param[type]",
                type + "");
        // Credentials are added only when both are non-null. Otherwise this matches the anonymous
        // overload, unless earlier calls left loginName or token in params.
        if (loginName != null && token != null) {
            params.put("loginName",
                    loginName + "");
            params.put("token", token + "");
        }
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        manager.request(URL + "activity/list", 1,
                params, header, handler);
    }

    /**
     * 非登陆状态获取活动列表
     * 
     * @param type
     * @param pageNumber
     *            页号
     * @param pageSize
     *            每页尺寸
     * @param handler
     */
    public void getActivityList(int type, int pageNumber, int pageSize,
             TaskHandler<?> handler) {
        params.put("param[type]",
                type + "");
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        manager.request(URL + "activity/list", 1,
                params, header, handler);
    }
    
    /**
     * 获取一个活动详情
     * 
     * @param activityId
     *            活动Id
     * @param handler
     */
    public void getActivity(String activityId, TaskHandler<?> handler) {
        // The activity id is part of the path, so id 42 posts to activity/42. Whatever params
        // already holds is still sent as the body.
        manager.request(URL + "activity/" + activityId,
                1, params, header, handler);
    }

    /**
     * 获取广告
     * @param handler
     */
    public void getBanner(TaskHandler<?> handler){
    	// Adds no parameters of its own. The body is whatever params already holds, which is empty
    	// on a fresh instance; professions, reportReasons and version work the same way.
    	manager.request(URL + "banner",
                1, params, header, handler);
    }
    
    /**
     * 获取领域
     * @param handler
     */
    public void professions(TaskHandler<?> handler) {
        manager.request(URL + "professions", 1,
                params, header, handler);
    }

    /**
     * 获取举报理由
     * 
     * @param handler
     */
    public void reportReasons(TaskHandler<?> handler) {
        manager.request(URL + "reportReasons", 1,
                params, header, handler);
    }

    /**
     * 报名
     * 
     * @param activityId
     *            活动id
     * @param loginName
     *            用户名
     * @param token
     *            登陆token
     * @param handler
     */
    public void partake(String activityId, String loginName, String token,
            TaskHandler<?> handler) {
        params.put("loginName", loginName + "");
        params.put("token", token + "");
        // The activity id goes in the path and the credentials go in the body.
        manager.request(URL + "activity/partake/" + activityId,
                1, params, header, handler);
    }

    /**
     * 举报
     * 
     * @param activityId
     * @param loginName
     * @param token
     * @param reasonId
     * @param handler
     */
    public void report(String activityId, String loginName, String token,
            String reasonId, TaskHandler<?> handler) {
        params.put("loginName", loginName + "");
        params.put("token", token + "");
        params.put("reasonId", reasonId + "");
        manager.request(URL + "activity/report/" + activityId,
                1, params, header, handler);
    }

    /**
     * 用户积分明细
     * 
     * @param loginName
     * @param token
     * @param handler
     */
    public void memberDetail(String loginName, String token,
            TaskHandler<?> handler) {
        params.put("loginName", loginName + "");
        params.put("token", token + "");
        manager.request(URL + "member/detail", 1,
                params, header, handler);
    }

    /**
     * 积分账单明细
     * 
     * @param pageNumber
     *            页号
     * @param pageSize
     *            页尺寸
     * @param loginName
     * @param token
     * @param handler
     */
    public void billDetail(int pageNumber, int pageSize, String loginName,
            String token, TaskHandler<?> handler) {
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        params.put("loginName", loginName + "");
        params.put("token", token + "");
        manager.request(URL + "member/bill/detail",
                1, params, header, handler);
    }

    /**
     * 获取版本信息
     * 
     * @param handler
     */
    public void version(TaskHandler<?> handler) {
        manager.request(URL + "version", 1, params,
                header, handler);
    }
    
    /**
     * 修改信息
     * 
     * @param loginName
     * @param token
     * @param nickName
     * @param gender
     * @param birthday
     * @param occupation
     * @param handler
     */
    public void modify(String loginName, String token, String nickName,
            int gender,boolean isGender, String birthday, String occupation,
            TaskHandler<?> handler) {

        // Each optional text field is added only when it is non-null and non-empty. A value left
        // by an earlier call on this instance is still sent.
        if (nickName!=null&&nickName.length()>0) {
            params.put("nickName", nickName + "");
        }
        
        if (birthday!=null&&birthday.length()>0) {
            params.put("birthday", birthday + "");
        }
        if(occupation!=null&&occupation.length()>0){
        params.put("occupation", occupation + "");
        }
        // gender is sent only when isGender is true; otherwise the gender argument is ignored.
        if (isGender) {
            params.put("gender", gender + "");
        }
        params.put("loginName", loginName + "");
        params.put("token", token + "");
        manager.request(URL + "member/modify", 1,
                params, header, handler);
    }
    
    /**
     * 收件地址设置
     * 
     * @param loginName
     * @param token
     * @param province
     * @param city
     * @param country
     * @param receiverName
     * @param receiverMobile
     * @param detail
     * @param zipCode
     * @param handler
     */
    public void modifyAddress(String loginName, String token, String province,String city,
    		String country,String receiverName, String receiverMobile,String detail,String zipCode,
            TaskHandler<?> handler) {
            params.put("loginName", loginName + "");
            params.put("token", token + "");
            params.put("province", province + "");
            params.put("city", city + "");
            params.put("country", country + "");
            params.put("receiverName", receiverName + "");
            params.put("receiverMobile", receiverMobile + "");
            params.put("detail", detail + "");
            // isDefault is always sent as 0 by this method.
            params.put("isDefault", 0+"");
            // zipCode is skipped only when null; an empty string is still sent as zipCode=.
            if(zipCode!=null){
               params.put("zipCode", zipCode + "");
            }
        manager.request(URL + "receiver/modify", 1,
                params, header, handler);
}
    
    /**
     * 获取收件地址
     * 
     * @param loginName
     * @param token
     * @param handler
     */
    public void getAddress(String loginName, String token,
    		TaskHandler<?> handler){
    	params.put("loginName", loginName + "");
        params.put("token", token + "");
        manager.request(URL + "receiver/show", 1,
                params, header, handler);
    }

}
