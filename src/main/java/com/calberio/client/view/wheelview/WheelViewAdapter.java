package com.calberio.client.view.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel data source. getItem and getEmptyItem receive a convertView that may be reused.
 * Registered observers hear about data changes.
 */
public interface WheelViewAdapter {

    /**
     * 获取元素数量
     * @return
     */
    public int getItemsCount();

    /**
     * 获取条目View
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取默认View
     * @param convertView
     * @param parent
     * @return
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册DataSetObserver
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册DataSetObserver
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
