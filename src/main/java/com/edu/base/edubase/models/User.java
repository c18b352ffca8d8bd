/*
 * Holds a user profile and is parcelable so it can pass between Android components. Subclasses
 * such as Teacher write their own fields after User's, so writeToParcel and the Parcel constructor
 * set the base order for them. save turns the editable fields, plus role-specific ones taken from
 * a Student or Teacher, into a UserService.UpdatedUser and returns the Observable from the update
 * call. getDisplayName chooses between the nickname and a display name.
 */
package com.edu.base.edubase.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.edubase.interfaces.ISession;
import com.edu.base.edubase.services.UserService;
import com.edu.base.edubase.utils.BaseModelHelper;

import java.security.InvalidParameterException;

import org.joda.time.DateTime;

import rx.Observable;

/**
 * 用户对象，既有可能是老师，也有可能是学生。
 */
public class User implements Parcelable, MinifyDisabledObject
{
    private final static String TAG = "User";

    private long mUid;
    private Role mRole;
    private String mName;
    private String mNick;
    private String mDisplayName;
    private String mAvatar;
    private String mMobile;
    private String mWeChat;
    private long mAttachUid;

    private String mProvince;
    private String mCity;

    public String getDisplayName()
    {
        // The current user always sees their own nickname. For anyone else the display name wins,
        // unless it is empty, and then the nickname is used.
        if (StringUtils.isEmpty(mDisplayName) || BaseModelHelper.myUid() == mUid)
        {
            return mNick;
        }

        return mDisplayName;
    }

    private String mDesc;
    private DateTime mCreateTime;
    private DateTime mUpdatedTime;

    public Observable<User> save(ISession session)
    {
        // The check compares identity, so only the exact object held by the session may be saved.
        // An equal copy with the same uid still throws InvalidParameterException.
        if (session.getUser() != this)
        {
            throw new InvalidParameterException("Can not update user except current");
        }

        UserService.UpdatedUser updatedUser = new UserService.UpdatedUser();
        updatedUser.nick = mNick;
        updatedUser.avatar = mAvatar;
        updatedUser.desc = mDesc;

        // Both the role and the runtime type must match. A Teacher-role user that is a plain User
        // sends only nick, avatar and desc.
        if (mRole == Role.Student)
        {
            if (this instanceof Student)
            {
                Student student = (Student) this;
                updatedUser.school = student.getSchool();
                // Grade is sent only when it is set. A null grade leaves UpdatedUser's grade as it
                // was.
                if (student.getGrade() != null)
                {
                    updatedUser.grade = student.getGrade().getCode();
                }
            }
        }
        else if (mRole == Role.Teacher)
        {
            if (this instanceof Teacher)
            {
                Teacher teacher = (Teacher) this;
                updatedUser.school = teacher.getSchool();
                updatedUser.seniority = teacher.getSeniority();
                if (teacher.getGrade() != null)
                {
                    updatedUser.grade = teacher.getGrade().getCode();
                }

                if (teacher.getSubject() != null)
                {
                    updatedUser.subject = teacher.getSubject().getCode();
                }
            }
        }

        return UserService.updateUserInfo(updatedUser);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.mUid);
        // Role goes out as its ordinal, with -1 for null. The read side indexes Role.values() with
        // this value.
        dest.writeInt(this.mRole == null ? -1 : this.mRole.ordinal());
        dest.writeString(this.mName);
        dest.writeString(this.mNick);
        dest.writeString(this.mDisplayName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mMobile);
        dest.writeLong(this.mAttachUid);
        dest.writeString(this.mDesc);
        // Joda DateTime is Serializable, so both times travel as serialized objects and are cast
        // back on read.
        dest.writeSerializable(this.mCreateTime);
        dest.writeSerializable(this.mUpdatedTime);
        dest.writeString(this.mWeChat);
    }

    protected User(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly, and Teacher's constructor continues
        // reading right after the last field here.
        this.mUid = in.readLong();
        int tmpMRole = in.readInt();
        this.mRole = tmpMRole == -1 ? null : Role.values()[tmpMRole];
        this.mName = in.readString();
        this.mNick = in.readString();
        this.mDisplayName = in.readString();
        this.mAvatar = in.readString();
        this.mMobile = in.readString();
        this.mAttachUid = in.readLong();
        this.mDesc = in.readString();
        this.mCreateTime = (DateTime) in.readSerializable();
        this.mUpdatedTime = (DateTime) in.readSerializable();
        this.mWeChat = in.readString();
    }

    public User()
    {
    }

    public long getAttachUid()
    {
        return mAttachUid;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public String getCity()
    {
        return mCity;
    }

    public DateTime getCreateTime()
    {
        return mCreateTime;
    }

    public String getDesc()
    {
        return mDesc;
    }

    public String getDisplayCity()
    {
        // Joins province and city with one space, so province "A" and city "B" give "A B".
        return String.format("%s %s", mProvince, mCity);
    }

    public String getMobile()
    {
        return mMobile;
    }

    public String getName()
    {
        return mName;
    }

    public String getNick()
    {
        return mNick;
    }

    public String getProvince()
    {
        return mProvince;
    }

    public Role getRole()
    {
        return mRole;
    }

    public long getUid()
    {
        return mUid;
    }

    public DateTime getUpdatedTime()
    {
        return mUpdatedTime;
    }

    public String getWechat()
    {
        return mWeChat;
    }

    public void setAttachUid(long attachUid)
    {
        mAttachUid = attachUid;
    }

    public void setAvatar(String avatar)
    {
        mAvatar = avatar;
    }

    public void setCity(String city)
    {
        mCity = city;
    }

    public void setCreateTime(DateTime createTime)
    {
        mCreateTime = createTime;
    }

    public void setDesc(String desc)
    {
        mDesc = desc;
    }

    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    public void setMobile(String mobile)
    {
        mMobile = mobile;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setNick(String nick)
    {
        mNick = nick;
    }

    public void setProvince(String province)
    {
        mProvince = province;
    }

    public void setRole(Role role)
    {
        mRole = role;
    }

    public void setUid(long uid)
    {
        mUid = uid;
    }

    public void setUpdatedTime(DateTime updatedTime)
    {
        mUpdatedTime = updatedTime;
    }

    public void setWechat(String weChat)
    {
        mWeChat = weChat;
    }

    @Override
    public String toString()
    {
        return "User{" +
                "mAttachUid=" + mAttachUid +
                ", mUid=" + mUid +
                ", mRole=" + mRole +
                ", mName='" + mName + '\'' +
                ", mNick='" + mNick + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mUpdatedTime=" + mUpdatedTime +
                '}';
    }

}
