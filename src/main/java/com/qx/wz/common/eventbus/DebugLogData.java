/*
 * Buffers debug text from the event bus and serves it, filtered and capped, to a log view. onEvent
 * stamps each TYPE_DEBUG message with a time and appends it to newList, folding consecutive
 * repeats into one line. frush later moves newList into dataList, the list that getData and
 * getSize read, after trimming it to about MAX_SIZE lines and marking each cut with "...".
 * Changing the two filters through frush re-filters both lists.
 */
package com.qx.wz.common.eventbus;

import android.text.TextUtils;

import com.qx.wz.external.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 调试日志缓存，订阅事件总线上的调试消息用于日志渲染
 */
public class DebugLogData {

    private static final String TAG = "DebugLogData";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss ", Locale.CHINA);
    /**
     * When newList reaches 800 lines onEvent keeps the newest 600, and frush lets a batch of 600
     * or more replace dataList outright.
     */
    private static int MAX_SIZE = 800;
    private static int REDUCE_SIZE = 200;
    private static DebugLogData defaultInstance = null;
    // 上一次的日志信息
    private String preMessage;
    // 过滤字符串1
    private String filterString1;
    // 过滤字符串2
    private String filterString2;
    // 刷新前的数据
    private List<String> dataList = new ArrayList<>();
    private List<String> newList = new ArrayList<>();

    private DebugLogData() {
    }

    /**
     * Builds a new list; a line is dropped only when both filters are non-empty and it contains
     * neither, so one empty filter lets every line through.
     */
    private List<String> filter(List<String> list, final String filterString1,
        final String filterString2) {
        List<String> dst = new ArrayList<>();
        for (String s : list) {
            // 仅当两个过滤字符串都不为空且都不匹配时才过滤掉
            if (!TextUtils.isEmpty(filterString1) && !s.contains(filterString1)
                && !TextUtils.isEmpty(filterString2) && !s.contains(filterString2)) {
                continue;
            }

            dst.add(s);
        }

        return dst;
    }

    public static DebugLogData getDefault() {
        if (defaultInstance == null) {
            synchronized (DebugLogData.class) {
                if (defaultInstance == null) {
                    defaultInstance = new DebugLogData();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 将日志缓存进行刷新
     *
     * @param filterString1 过滤字符串1
     * @param filterString2 过滤字符串2
     */
    public void frush(final String filterString1, final String filterString2) {
        synchronized (this) {
            // trim throws on null, so an unset filter must be passed as an empty string; the first
            // call always re-filters, since the stored filters start as null.
            String newFilter1 = filterString1.trim();
            String newFilter2 = filterString2.trim();
            if (!newFilter1.equals(this.filterString1) || !newFilter2.equals(this.filterString2)) {
                // 过滤字符串改变了，将缓存也全部进行更新
                this.dataList = filter(this.dataList, newFilter1, newFilter2);
                this.newList = filter(this.newList, newFilter1, newFilter2);
                this.filterString1 = newFilter1;
                this.filterString2 = newFilter2;
            }

            // After the move preMessage is reset, because onEvent may fold a repeat only into
            // newList's last line, and that line now sits in dataList.
            if (this.newList.size() > 0) {
                // 有新的日志，将渲染的日志刷新一下
                if (this.newList.size() >= MAX_SIZE - REDUCE_SIZE) {
                    // 本次追加的日志，比预制的最大值稍小，则先清空前面日志的长度
                    this.dataList.clear();
                    this.dataList.add("...");
                } else {
                    // Drops enough old lines that old plus new fit in MAX_SIZE: 750 old and 100
                    // new give 50 dropped from the front, including any earlier "...", then one
                    // marker, 700 old and 100 new.
                    int deletNum = this.dataList.size() - (MAX_SIZE - this.newList.size());
                    if (deletNum > 0) {
                        List<String> newDataList = dataList.subList(deletNum, dataList.size());
                        this.dataList = new ArrayList<>();
                        // 更新省略号
                        this.dataList.add("...");
                        this.dataList.addAll(newDataList);
                    }
                }

                // 追加新缓存的日志内容
                this.dataList.addAll(newList);
                // 清空新日志列表
                this.newList.clear();
                // 清空上一条日志
                this.preMessage = null;
            }
        }
    }

    public String getData(int index) {
        synchronized (this) {
            if (index < 0 || index >= this.dataList.size()) {
                return "";
            }
            return this.dataList.get(index);
        }
    }

    public String getFilterString1() {
        return this.filterString1;
    }

    public String getFilterString2() {
        return this.filterString2;
    }

    public int getSize() {
        synchronized (this) {
            return this.dataList.size();
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getType() != MessageEvent.TYPE_DEBUG) {
            return;
        }

        String msg = event.getMessage();
        //过滤数据为空
        if (TextUtils.isEmpty(msg)) {
            return;
        }


        //过滤调无效字段：两个过滤字符串都不为空且都不匹配时忽略
        if (!TextUtils.isEmpty(this.filterString1) && !msg.contains(this.filterString1)
            && !TextUtils.isEmpty(this.filterString2) && !msg.contains(this.filterString2)) {
            return;
        }

        // Takes the monitor that frush and getData use when this is the default instance; the
        // filter check above reads the filters before taking it.
        synchronized (defaultInstance) {
            // 缓存新增日志
            StringBuilder log = new StringBuilder();
            // 更新时间
            log.append(sdf.format(new Date(event.getTime())));

            // A repeat puts the new time in front of the stored line: '10:00:00 : hi' repeated at
            // 10:00:05 becomes '10:00:05  10:00:00 : hi'. newList is non-empty whenever preMessage
            // is set.
            if (preMessage != null && preMessage.equals(msg)) {
                // 合并上一条重复的日志
                log.append(" ").append(newList.get(newList.size() - 1));
                newList.remove(newList.size() - 1);
                newList.add(log.toString());
            } else {
                // 新增一条日志
                log.append(": " + msg);
                newList.add(log.toString());
                preMessage = msg;
            }

            if (newList.size() >= MAX_SIZE) {
                // 如果日志超过最大值，则直接清空一部分
                newList = new ArrayList<>(newList.subList(REDUCE_SIZE, newList.size()));
            }
        }
    }

}
