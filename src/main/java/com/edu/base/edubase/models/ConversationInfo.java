/*
 * Describes one conversation: its purpose, id, original and current peer uids, remaining time and
 * the local device, on top of the channel id from ChannelInfo. Purpose maps between enum
 * constants, integer codes and localized labels. The static gson registers IntEnumAdapter for
 * Purpose, and asJson writes through it. Device data is captured once, in the constructor. equals
 * treats a zero channel id as matching any channel, and hashCode leaves the channel out, which
 * keeps the two consistent.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class ConversationInfo extends ChannelInfo {
    private static final String TAG = "TApp:ConversationInfo";

    // Shared by asJson and getAdapterGson. Registering IntEnumAdapter for Purpose pairs with the
    // codeOf and getCode methods that Purpose marks with the adapter's Access annotation.
    private static Gson gson = new GsonBuilder().registerTypeAdapter(Purpose.class, new IntEnumAdapter()).create();

    @SerializedName("type")
    @Expose(serialize = true, deserialize = true)
    private Purpose mPurpose;

    @SerializedName("value")
    @Expose(serialize = true, deserialize = true)
    private String mId;

    @SerializedName("originalTargetUid")
    @Expose(serialize = true, deserialize = true)
    private long mOriginalPeerUid;

    @SerializedName("targetUid")
    @Expose(serialize = true, deserialize = true)
    private long mPeerUid;

    @SerializedName("survivalTime")
    @Expose(serialize = false, deserialize = true)
    private long mSurvivalSecs;

    @SerializedName("device")
    @Expose(serialize = true, deserialize = false)
    private DeviceInfo mDevice;

    // Sets purpose and device through the one-argument constructor first, then sets the id.
    public ConversationInfo(Purpose purpose, String id) {
        this(purpose);
        mId = id;
    }

    // Wraps the data from BaseModelHelper.getDeviceInfo in a new DeviceInfo, so the device
    // reflects the moment this object was built. The id stays null in this constructor.
    public ConversationInfo(Purpose purpose) {
        mPurpose = purpose;
        mDevice = new DeviceInfo(BaseModelHelper.getDeviceInfo());
    }

    public enum Purpose {
        Class(1, R.string.purpose_class),
        Register(20, R.string.purpose_register),
        BuyTrialCourse(21, R.string.purpose_buytrialCourse),
        BuyRegularCourse(24, R.string.purpose_buyregularCourse),
        RenewCourse(22, R.string.purpose_renewCourse),
        ChangeTeacher(23, R.string.purpose_changeTeacher),
        CallMainTeacher(25, R.string.call_main_teacher),
        ChangeAppointment(30, R.string.purpose_changeAppointment),
        Complaint(31, R.string.purpose_complaint),
        NullClass(101, R.string.purpose_null),
        ;

        /**
         * The static block fills this map once all constants exist, so codeOf works from its first
         * use. If two constants shared a code, only the later one would stay in the map.
         */
        private static final Map<Integer, Purpose> codeMap = new HashMap<>();
        private static String[] descs = null;

        static {
            for (Purpose purpose : values()) {
                codeMap.put(purpose.getCode(), purpose);
            }
        }

        /**
         * On the first call, builds and caches nine labels in the order Class, Register,
         * BuyTrialCourse, BuyRegularCourse, RenewCourse, ChangeTeacher, ChangeAppointment,
         * Complaint, NullClass; CallMainTeacher is not among them. The labels are resolved only
         * once, so later calls return the same array even if the resources would now give other
         * text.
         */
        public static String[] getDescs() {
            if (descs == null) {
                descs = new String[9];
                descs[0] = Purpose.Class.getDesc();
                descs[1] = Purpose.Register.getDesc();
                descs[2] = Purpose.BuyTrialCourse.getDesc();
                descs[3] = Purpose.BuyRegularCourse.getDesc();
                descs[4] = Purpose.RenewCourse.getDesc();
                descs[5] = Purpose.ChangeTeacher.getDesc();
                descs[6] = Purpose.ChangeAppointment.getDesc();
                descs[7] = Purpose.Complaint.getDesc();
                descs[8] = Purpose.NullClass.getDesc();
            }
            return descs;
        }

        private final int mCode;
        private final int mResId;

        Purpose(int code, int resId) {
            mCode = code;
            mResId = resId;
        }

        /**
         * Looks up the string resource. If the lookup throws, the error is logged and the
         * constant's name is returned, for example BuyTrialCourse. The name is also returned when
         * the resource id is not positive.
         */
        public String getDesc() {
            if (mResId > 0) {
                try {
                    return BaseSharedObjects.INSTANCE.getResources().getString(mResId);
                } catch (Exception e) {
                    BaseLog.e(TAG, "getDesc error", e);
                }
            }
            return super.toString();
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.CodeOf)
        public static Purpose codeOf(int code) {
            return codeMap.get(code);
        }

        @IntEnumAdapter.Access(type = IntEnumAdapter.Method.GetCode)
        public int getCode() {
            return mCode;
        }

        /**
         * True for the eight purposes listed. Class and NullClass fall through to false.
         */
        public boolean isConsulting() {
            switch (this) {
                case Register:
                case BuyTrialCourse:
                case BuyRegularCourse:
                case RenewCourse:
                case ChangeTeacher:
                case ChangeAppointment:
                case Complaint:
                case CallMainTeacher:
                    return true;
            }
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ConversationInfo)) {
            BaseLog.w(TAG, "class is not same.");
            return false;
        }

        ConversationInfo that = (ConversationInfo) obj;
        if (mPeerUid != that.mPeerUid) {
            BaseLog.w(TAG, "PeerUid is not same. PeerUid:" + mPeerUid +
                    ",that.PeerUid=" + that.mPeerUid);
            return false;
        }
        if (mPurpose != that.mPurpose) {
            BaseLog.w(TAG, "purpose is not same. purpose:" + mPurpose +
                    ",that.purpose=" + that.mPurpose);
            return false;
        }
        // A channel id of 0 on either side skips this check: channel 0 against 5 can still be
        // equal, while 4 against 5 is not. This is why hashCode leaves the channel out.
        long channelId = getChannelId();
        long thatChannelId = that.getChannelId();
        if (channelId != 0 && thatChannelId != 0
                && channelId != thatChannelId) {
            BaseLog.w(TAG, "channel id is not same.");
            return false;
        }
        return StringUtils.areEqual(mId, that.mId);
    }

    @Override
    public String toString() {
        return "ConversationInfo{" +
                "super=" + super.toString() +
                ", mPurpose=" + mPurpose +
                ", mId='" + mId + '\'' +
                ", mOriginalPeerUid='" + mOriginalPeerUid + '\'' +
                ", mPeerUid=" + mPeerUid +
                ", mSurvivalSecs=" + mSurvivalSecs +
                '}';
    }

    // This mixes purpose, id and the peer uid with the multiplier 31. The long is folded
    // to an int by XOR of its upper and lower 32 bits.
    @Override
    public int hashCode() {
        int result = (mPurpose != null ? mPurpose.hashCode() : 0);
        result = 31 * result + (mId != null ? mId.hashCode() : 0);
        result = 31 * result + (int) (mPeerUid ^ (mPeerUid >>> 32));
        return result;
    }

    // Hands out the same Gson instance, so other code can read or write these objects with the
    // Purpose adapter.
    public static Gson getAdapterGson() {
        return gson;
    }

    public String asJson() {
        return gson.toJson(this);
    }

    public String getId() {
        return mId;
    }

    public long getOriginalPeerUid() {
        return mOriginalPeerUid;
    }

    public long getPeerUid() {
        return mPeerUid;
    }

    public Purpose getPurpose() {
        return mPurpose;
    }

    // 咨询对话剩余的时间, 单位: 秒
    public long getSurvivalSecs() {
        return mSurvivalSecs;
    }

    public void setId(String id) {
        mId = id;
    }

}
