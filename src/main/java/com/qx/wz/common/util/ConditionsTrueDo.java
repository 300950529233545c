/*
 * Holds items back until a flag is set and a listener exists, then delivers them in arrival order.
 * add queues items while either condition fails, capping the queue at maxCounter by dropping the
 * oldest. Once both hold, add first drains the queue through the listener and then passes the new
 * item straight on.
 */
package com.qx.wz.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConditionsTrueDo<Param> {

    int maxCounter = 1000;
    boolean mFlag;
    List<Param> mList;
    ConditionsTrueListener<Param> mListener;

    public ConditionsTrueDo(ConditionsTrueListener<Param> listener) {
        this(1000, listener);
    }

    private void dispatchParam() {
        if (mList.isEmpty()) {
            return;
        }

        if (mListener == null) {
            return;
        }

        Iterator<Param> iterator = mList.iterator();
        while (iterator.hasNext()) {
            Param v = iterator.next();
            // Each item leaves the queue before the listener sees it, so it is delivered once.
            iterator.remove();
            mListener.getParam(v);
        }
    }

    public void add(Param v) {
        if (v == null) {
            return;
        }

        if (mFlag) {
            if (mListener != null) {
                dispatchParam();
                mListener.getParam(v);
            } else {
                // With maxCounter 0 the non-empty check still lets one item stay queued.
                if (!mList.isEmpty() && mList.size() >= maxCounter) {
                    mList.remove(0);
                }
                mList.add(v);
            }
        } else {
            if (!mList.isEmpty() && mList.size() >= maxCounter) {
                mList.remove(0);
            }
            mList.add(v);
        }
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Setting the flag does not flush; queued items go out on the next non-null add.
     */
    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    public ConditionsTrueDo(int maxCounter, ConditionsTrueListener<Param> listener) {
        if (maxCounter >= 0) {
            this.maxCounter = maxCounter;
        }

        this.mListener = listener;
        mList = Collections.synchronizedList(new LinkedList<Param>());
    }

    /**
     * The given list is used as is and keeps the default cap of 1000.
     */
    public ConditionsTrueDo(List<Param> list, ConditionsTrueListener<Param> listener) {
        if (list == null) {
            this.mList = Collections.synchronizedList(new ArrayList<Param>());
        } else {
            this.mList = list;
        }
        this.mListener = listener;
    }

    public interface ConditionsTrueListener<Param> {

        void getParam(Param param);

    }

}
