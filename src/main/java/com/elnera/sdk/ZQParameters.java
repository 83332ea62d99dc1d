package com.elnera.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 键值对
 * 
 */
public class ZQParameters {
	
	/** 键值数据包 */
	private Bundle mParameters;
	/** 键数组 */
	private List<String> mKeys;
	
	/**
	 * ZQParameters
	 *
	 */
	public ZQParameters(){
		mParameters = new Bundle();
		mKeys = new ArrayList<String>();
	}
	
    /**
     * 添加或更新键值对
     * 
     * @param key
     * @param value
     */
	public void add(final String key, final String value) {
		if (mKeys.contains(key)) {
			mParameters.putString(key, value);
		} else {
			mKeys.add(key);
			mParameters.putString(key, value);
		}
	}

    /**
     * 把另外一个键值对加入到当前进行合并
     * 
     * @param parameters
     */
	public void addAll(final ZQParameters parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			add(parameters.getKey(i), parameters.getValue(i));
		}
	}
	
	/**
	 * 清空
	 * 
	 */
	public void clear(){
		mKeys.clear();
		mParameters.clear();
		
	}

    /**
     * 获得 指定位置上的key
     *
     * @param index
     * @return key
     */
	public String getKey(final int index) {
		if (index >= 0 && index < mKeys.size())
			return mKeys.get(index);
		return "";
	}
	
	/**
	 * 获得 某 key 的位置
	 * 
	 * @param key
	 * @return 位置，不存在时为 -1
	 */
	public int getLocation(final String key) {
		int location = -1;
		if (mKeys.contains(key)) {
			location = mKeys.indexOf(key);
		}
		return location;
	}

    /**
     * 获取指定位置上的Value
     *
     * @param index
     * @return value
     */
	public String getValue(final int index) {
		String key = mKeys.get(index);
		return mParameters.getString(key);
	}

    /**
     * 获得指定 key 的 value
     *
     * @param key
     * @return value
     */
	public String getValue(final String key) {
		return mParameters.getString(key);
	}
	
	/**
	 * 通过位置移除一个键值对
	 * 
	 * @param index
	 */
	public void remove(final int index){
		String key = mKeys.get(index);
		mParameters.remove(key);
		mKeys.remove(key);
	}
	
	/**
	 * 通过key移除一个键值对
	 * 
	 * @param key
	 */
	public void remove(final String key){
		mKeys.remove(key);
		mParameters.remove(key);
	}

    /**
     * 获取整个键值对的个数
     * 
     * @return 个数
     */
	public int size() {
		return mKeys.size();
	}
}
