/*
 * Data a map layout can query: the address alias, a coordinate string, a cookie id and the current
 * speed.
 */
package com.welmera.yeexm.map;

public interface IMapAction {
    /**
     * 获取当前在地图上显示的地址
     */
    String getAliasName();

    /**
     * 获取当前需要加载的用户经纬度
     */
    String getLatlng();

    /**
     * 获取用户的jssionId
     */
    String getCookieId();

    /**
     * 获取当前的速度
     */
    float getCurrentSpeed();
}
