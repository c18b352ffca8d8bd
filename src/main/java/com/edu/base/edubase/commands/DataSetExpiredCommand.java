/*
 * Event telling RxBus subscribers that a data set has expired. post sends the DataSetType,
 * optionally with a DataSet giving an AT action code (cancelled, completed, quit conversation) and
 * the affected ids. Its shape matches ArrangedLessonCommand, but it is a separate type with its
 * own nested DataSetType and DataSet.
 */
package com.edu.base.edubase.commands;

import com.edu.base.base.utils.RxBus;

import java.util.List;

/**
 * 数据集过期通知
 */
public class DataSetExpiredCommand {
    public enum DataSetType {
        MyInfo, Lesson, Course, Consultation
    }

    public static final int ATCanceled = 1;//取消了
    public static final int ATCompleted = 2;//完成了
    public static final int ATQuitConversation = 3;//退出相谈

    private DataSetType mDataSetType;
    private DataSet mDataSet;

    public static class DataSet {
        public final int action;
        public final List<String> ids;

        public DataSet(int action, List<String> ids) {
            this.action = action;
            this.ids = ids;
        }

        @Override
        public String toString() {
            return "DataSet{" +
                    "action=" + action +
                    ",ids=" + ids +
                    '}';
        }
    }

    /**
     * The one-argument post uses this constructor, so getDataSet then returns null. Subscribers
     * must check for null before reading action or ids.
     */
    private DataSetExpiredCommand(DataSetType type) {
        this(type, null);
    }

    private DataSetExpiredCommand(DataSetType type, DataSet dataSet) {
        mDataSetType = type;
        mDataSet = dataSet;
    }

    public static void post(DataSetType type) {
        RxBus.getDefault().post(new DataSetExpiredCommand(type));
    }

    /**
     * Passing a null dataSet gives the same result as post(type).
     */
    public static void post(DataSetType type, DataSet dataSet) {
        RxBus.getDefault().post(new DataSetExpiredCommand(type, dataSet));
    }

    public DataSet getDataSet() {
        return mDataSet;
    }

    public DataSetType getDataSetType() {
        return mDataSetType;
    }

    @Override
    public String toString() {
        return "DataSetExpiredCommand{" +
                "mDataSetType=" + mDataSetType +
                ",mDataSet=" + mDataSet +
                '}';
    }
}
