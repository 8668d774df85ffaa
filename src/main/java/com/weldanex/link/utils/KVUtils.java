/*
 * Holds one main MMKV store and a cache of further named stores, all opened in multi-process mode
 * and encrypted with the app package name as key. init must be called once, before any get,
 * because it creates the single instance, initializes MMKV and sets that key. After that, get()
 * returns the main store and get(String) opens or reuses a named one.
 */
package com.weldanex.link.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class KVUtils {


    private static volatile KVUtils kvUtils;
    private static MMKV mainKv;
    /**
     * Set by initMain; it stays empty until then, which initOther treats as not initialized.
     */
    private String cryptkey = "";
    private static ConcurrentMap<String, MMKV> otherKv = new ConcurrentHashMap<String, MMKV>();


    /**
     * 以包名作为ID初始化 mainKv
     *
     * @param context
     */
    public static void init(Context context) {
        init(context,context.getPackageName());
    }


    /**
     * 初始化 mainKv，只能调用一次
     * @param context 上下文
     */
    public static void init(Context context,String localName) {
        // Any earlier getInstance call, including one made through get(String), also creates the
        // instance, so an init after it throws here.
        if(kvUtils != null){
            throw new RuntimeException("已经初始化过KVUtils");
        }
        getMainKV(context,localName);
    }


    /**
     * 必须先调用init()方法
     */
    private KVUtils() {

    }

    /**
     * 初始化 mainKv，以包名作为加密密钥
     */
    private MMKV initMain(Context context,String localName) {
        MMKV.initialize(context);
        cryptkey = context.getPackageName();
        // MMKV.initialize and the key assignment above have already run when this check fails.
        if (mainKv != null) {
            throw new RuntimeException("main初始化一次即可");
        }
        mainKv = MMKV.mmkvWithID(localName, MMKV.MULTI_PROCESS_MODE, cryptkey);
        return mainKv;
    }

    /**
     * 别的扩展  otherKv
     */
    private MMKV initOther(String localName) {
        if (cryptkey == null || "".equals(cryptkey)) {
            throw new RuntimeException("请先初始化");
        }
        MMKV otherKV;
        // Repeated calls with the same name return the cached store instead of opening it again.
        if (otherKv.containsKey(localName)) {
            otherKV = otherKv.get(localName);
        } else {
            otherKV = MMKV.mmkvWithID(localName, MMKV.MULTI_PROCESS_MODE, cryptkey);
            otherKv.put(localName, otherKV);
        }
        return otherKV;
    }


    /**
     * 初始化 mainKv
     *
     * @param context
     */
    private static MMKV getMainKV(Context context,String localName) {
        return getInstance().initMain(context,localName);
    }

    private static KVUtils getInstance() {
        // Double-checked creation under the class lock; the volatile field makes the new instance
        // visible to other threads.
        if (kvUtils == null) {
            synchronized (KVUtils.class) {
                if (kvUtils == null) {
                    kvUtils = new KVUtils();
                }
            }
        }
        return kvUtils;
    }

    /**
     * 获取或创建 otherKV
     *
     * @param localName
     * @return
     */
    private static MMKV getOtherKV(String localName) {
        return KVUtils.getInstance().initOther(localName);
    }

    /**
     * 获取或创建 otherKV
     *
     * @return
     */
    private static MMKV getOther(String localName) {
        return getOtherKV(localName);
    }


    /**
     * 获取mainKv
     *
     * @return
     */
    public static MMKV get() {
        if (mainKv != null) {
            return mainKv;
        } else {
            throw new RuntimeException("默认mainKv 请先在applicaion 或mainActivity 中初始化后再使用");
        }
    }


    /**
     * 获取指定ID的 otherKV
     *
     * @param localName
     * @return
     */
    public static MMKV get(String localName) {
        return getOther(localName);
    }
}
