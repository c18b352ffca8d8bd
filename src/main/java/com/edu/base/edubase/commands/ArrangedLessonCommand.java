/*
 * Event posted on RxBus when lessons are arranged or bought. post wraps a DataSetType and a
 * DataSet holding an AT action code plus the affected ids. Subscribers read both through the
 * getters, and nothing checks that action is one of the AT constants.
 */
package com.edu.base.edubase.commands;

import com.edu.base.base.utils.RxBus;

import java.util.List;

public class ArrangedLessonCommand {
    public enum DataSetType {
        MyInfo, Lesson, Course, Consultation
    }

    public static final int ATArraged = 1;//安排了
    public static final int ATBought = 2;//购买了

    private DataSetType mDataSetType;
    private DataSet mDataSet;

    public static class DataSet {
        public final int action;
        /**
         * The list is kept exactly as passed and may be null.
         */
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

    private ArrangedLessonCommand(DataSetType type, DataSet dataSet) {
        mDataSetType = type;
        mDataSet = dataSet;
    }

    /**
     * Neither type nor dataSet is checked, so subscribers may receive nulls.
     */
    public static void post(DataSetType type, DataSet dataSet) {
        RxBus.getDefault().post(new ArrangedLessonCommand(type, dataSet));
    }

    public DataSet getDataSet() {
        return mDataSet;
    }

    public DataSetType getDataSetType() {
        return mDataSetType;
    }

    @Override
    public String toString() {
        return "ArrangedLessonCommand{" +
                "mDataSetType=" + mDataSetType +
                ",mDataSet=" + mDataSet +
                '}';
    }
}
