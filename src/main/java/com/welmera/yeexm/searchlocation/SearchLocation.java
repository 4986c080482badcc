package com.welmera.yeexm.searchlocation;

import android.widget.Button;

/**
 * 地图文件,Amap和Gmap等
 * 
 *
 */
public interface SearchLocation{
	/**
	 * 显示我的当前位置
	 * @param latitude
	 * @param longitude
	 * @param accuracy 精度半径
	 */
	public void SetMyLocation(final double latitude,final double longitude, final int accuracy);
	/**
	 * 移动到我的位置
	 * @param button 我的位置button
	 */
	public void moveToMyLocation(final double latitude,final double longitude,Button button);
	/**
	 * 设置选定的Marker,在POI选定的时候设置
	 * @param latitude
	 * @param longitude
	 * @param isFirst
	 */
	public void setSelectedMark(final double latitude,final double longitude,boolean isFirst);
	/**
	 * 地图初始化,只移动一次
	 * @param latitude
	 * @param longitude
	 */
	public void initLocation(final double latitude,final double longitude);
}
