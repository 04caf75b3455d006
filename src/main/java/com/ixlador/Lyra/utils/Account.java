/*
 * Keeps the current member and point detail in static fields and mirrors each as JSON in the
 * private "account" preferences file, under the keys "user" and "point". setUser and setPoint
 * write both memory and file; getUser and getPoint copy a stored value back into the field; clean
 * empties the file and both fields. Since the fields start null, isLogin and isPoints reflect
 * saved data only after getUser or getPoint has run.
 */
package com.ixlador.Lyra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.entity.PointDetail;
import com.ixlador.Lyra.fragment.DiscoveredFragment;

import java.util.HashMap;

public class Account {
    /**
     * Null means no member; only setUser, getUser and clean change it.
     */
    public static MemberEntity memberEntity = null;
    public static PointDetail pointDetail= null;

    public static boolean isLogin() {
        //通过判断memberEntity是否为空来判断用户是否登录
        return memberEntity != null;
    }

    public static boolean isPoints(){
        return  pointDetail != null;
    }
    /**
     * 保存登录数据
     *
     * @param user
     * @param ctx
     */
    public static void setUser(MemberEntity user, Context ctx) {
        Account.memberEntity = user;
        Gson gson = new Gson();
        String json = gson.toJson(user);

        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("account", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString("user", json);
        // commit writes synchronously, so the JSON is stored by the time setUser returns.
        editor.commit();
    }

    /**
     * 获留存登录数据
     *
     * @param ctx
     */
    public static void getUser(Context ctx) {
        Gson gson = new Gson();
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
                "account", Activity.MODE_PRIVATE);
        String user = mySharedPreferences.getString("user", null);
        MemberEntity savedUser = null;
        if (user != null) {
            savedUser = gson.fromJson(user, MemberEntity.class);
        }
        // If nothing is stored or the JSON parses to null, the current field is kept rather than
        // cleared.
        if (savedUser != null) {
            memberEntity = savedUser;
        }
    }

    public static void setPoint(PointDetail point, Context ctx){
        Account.pointDetail = point;
        Gson gson = new Gson();
        String json = gson.toJson(point);

        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("account", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString("point", json);
        editor.commit();
    }

    public static void getPoint(Context ctx){
        Gson gson = new Gson();
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
                "account", Activity.MODE_PRIVATE);
        String point = mySharedPreferences.getString("point", null);
        PointDetail savedPoint = null;
        if (point != null) {
            savedPoint = gson.fromJson(point, PointDetail.class);
        }
        if (savedPoint != null) {
            pointDetail = savedPoint;
        }
    }

    public static void clean(Context ctx) {
        // DiscoveredFragment.map is replaced with an empty map so its contents do not survive
        // clean.
        DiscoveredFragment.map = new HashMap<>();
        //删除持久化数据account
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("account", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // clear drops every key in the file, both user and point, in one commit.
        editor.clear().commit();
        memberEntity = null;
        pointDetail = null;
    }


}
