/*
 * Sorts lists of task and user records in place by a key taken from each record and returns the
 * same list; it also compares string lists as sets and formats signed hex. Collections.sort is
 * stable, so records with equal keys keep their input order unless the list is reversed
 * afterwards.
 */
package com.welmera.yeexm.util;

import com.welmera.yeexm.map.MapUser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSortUtil {
	/**
	 * 判断list是否相等
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static boolean compareList(List<String> list1, List<String> list2) {
		// 判断任务是否相同
		if (list1 != null && list2 != null) {
			// Compares as sets: order and duplicate counts are ignored, so [a,a,b] equals [b,a],
			// and a null list is never equal to anything, even another null.
			if (list1.containsAll(list2) && list2.containsAll(list1)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 任务列表排序
	 * @param old 原始list
	 * @return 排序后的list
	 */
	public static List<FindmeOnlineTask> sortOnlineTasks(List<FindmeOnlineTask> old){
		/** 排序 */
		Comparator<FindmeOnlineTask> comp = new Comparator<FindmeOnlineTask>() {
			public int compare(FindmeOnlineTask arg0, FindmeOnlineTask arg1) {
				Double first = arg0.getTaskCreateTime();
				Double second = arg1.getTaskCreateTime();
				return first.compareTo(second);
			}
		};
		Collections.sort(old,comp);
		// Reversing the ascending sort puts the largest creation time first, and records with
		// equal times end up in the reverse of their input order.
		Collections.reverse(old);
		return old;
	}
	public static List<MapUser> sortClientUsers(List<MapUser> old){
		/** 排序 */
		Comparator<MapUser> comp = new Comparator<MapUser>() {
			public int compare(MapUser arg0, MapUser arg1) {
				String firstStr = arg0.getSid();
				String secondStr = arg1.getSid();
				// An sid of YC_12 parses to 12, so YC_9 sorts before YC_12; anything other than
				// digits after the prefix throws NumberFormatException.
				Integer first = Integer.parseInt(firstStr.replace("YC_", ""));
				Integer second = Integer.parseInt(secondStr.replace("YC_", ""));
				return first.compareTo(second);
			}
		};
		Collections.sort(old,comp);
		return old;
	}
	public static List<MapUser> sortWebUsers(List<MapUser> old){
		/** 排序 */
		Comparator<MapUser> comp = new Comparator<MapUser>() {
			public int compare(MapUser arg0, MapUser arg1) {
				String firstStr = arg0.getSid();
				String secondStr = arg1.getSid();
				// Sids are read as base 16, so "a" (10) sorts after "9"; non-hex sids or values
				// above 7fffffff throw NumberFormatException.
				Integer first = Integer.parseInt(firstStr, 16);
				Integer second = Integer.parseInt(secondStr, 16);
				return first.compareTo(second);
			}
		};
		Collections.sort(old,comp);
		return old;
	}
	public static String getHexString(int num){
		String str;
		if(num<0){
			// For example, -255 gives -0xff; for Integer.MIN_VALUE Math.abs stays negative, but
			// toHexString gives 80000000, so the result is still -0x80000000.
			str = "-0x"+Integer.toHexString(Math.abs(num));
		}else {
			str = "0x"+Integer.toHexString(num);
		}
		return str;
	}
	/**
	 * 用户列表排序，使用userid排序
	 * @param oldList
	 * @return
	 */
	public static List<FindmeUser> sortUserList(List<FindmeUser> oldList){
		/** 排序 */
		Comparator<FindmeUser> comp = new Comparator<FindmeUser>() {
			public int compare(FindmeUser arg0, FindmeUser arg1) {
				Integer first = arg0.getUserId();
				Integer second = arg1.getUserId();
				return first.compareTo(second);
			}
		};
		Collections.sort(oldList,comp);
		return oldList;
	}
	/**
	 * 请求用户列表排序，使用userid排序
	 * @param oldList
	 * @return
	 */
	public static List<FindmeRequestUser> sortRequestUserList(List<FindmeRequestUser> oldList){
		/** 排序 */
		Comparator<FindmeRequestUser> comp = new Comparator<FindmeRequestUser>() {
			public int compare(FindmeRequestUser arg0, FindmeRequestUser arg1) {
				Integer first = arg0.getUserId();
				Integer second = arg1.getUserId();
				return first.compareTo(second);
			}
		};
		Collections.sort(oldList,comp);
		return oldList;
	}
}
