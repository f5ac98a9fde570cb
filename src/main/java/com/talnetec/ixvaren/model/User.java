/*
 * Holds one user's account, profile, school and social data. Gson maps it to and from server JSON
 * through the @SerializedName keys. Instances come from a field-by-field copy, a code/password
 * pair that also stores an MD5 of the password, a short form built from id, name and face, or a
 * JSONObject that is either decoded in full by Gson and copied in, or read for only id, username
 * and face. Several getters turn raw values into usable ones: user-type codes into student or
 * teacher categories, the admin level into a boolean, the face field into a full image URL, and
 * the default organization id into a matching Organization. setDefaultOrganization needs
 * mOrganizations and mDefaultOrgId to be filled first, which the full JSON constructor ensures by
 * calling it on the decoded copy before copying fields.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String FOLLOWED = "havefollow";// 是我的关注
    public static final String UNFOLLOWED = "unfollow";// 不是我的关注
    public static final String EACH_FOLLOWED = "eachfollow";// 我们互相关注
    /**
     * getFace returns a local drawable reference for this id instead of building a server URL.
     */
    public static final int MY_COMPUTER_UID = -10000;// 我的电脑的uid
    /**
     * Gson accepts either "id" or "uid" when reading, but toJsonString always writes the key "id";
     * the same holds for "username" and "uname" below.
     */
    @SerializedName(alternate = "uid", value = "id")
    private int mId;
    protected String origin;

    /**
     * Returns the value mapped from "access_token"; the full JSON constructor and the copy
     * constructor carry it over.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @SerializedName(alternate = "uname", value = "username")
    private String mUserName;

    @SerializedName("mobile")
    private String mPhoneNumber;
    @SerializedName("password")
    private String mPassword;

    @SerializedName("default_org")
    private int mDefaultOrgId;
    @SerializedName("org_list")
    private List<Organization> mOrganizations;
    @SerializedName("truename")
    private String mTrueName;
    @SerializedName("py")
    private String mPinYin;
    @SerializedName("is_init")
    private int mInited;
    @SerializedName("access_token")
    private String token;

    /**
     * 是否在黑名单
     */
    @SerializedName("is_black")
    private int isInBlacklist;

    @SerializedName("is_nospeak")
    private int mForbidden;
    /**
     * 学工号
     **/
    @SerializedName("code")
    private String mCode;
    /**
     * jid
     **/
    @SerializedName("jid")
    private String jid;
    /**
     * 职称（教职工信息）
     **/
    @SerializedName("type")
    private String mIdentity;

    /**
     * 学院（教职工信息和学生信息公用）
     **/
    @SerializedName("college")
    private String mCollege;
    /**
     * 专业（学生信息）
     **/
    @SerializedName("major")
    private String mSpecialty;
    /**
     * 年级（学生信息）
     **/
    @SerializedName("grade")
    private String mGrade;
    /**
     * 班级（学生信息）
     **/
    @SerializedName("class")
    private String mClazz;
    /**
     * 入学时间（学生信息）
     **/
    @SerializedName("enter_time")
    private String mEnrollmentTime;
    /**
     * 服务数量
     **/
    @SerializedName("service_count")
    private int servingCount;
    /**
     * 课堂数量
     **/
    @SerializedName("course_count")
    private int classroomCount;
    /**
     * 群组数量
     **/
    @SerializedName("group_count")
    private int groupCount;
    /**
     * 微课数
     **/
    @SerializedName("course_space_count")
    private int weeCourseCount;
    /**
     * 钱包支付密码是否设置
     **/
    @SerializedName("wallet_password")
    private String gesturePwd;
    /** 支付密码 **/
    private String payPwd;
    /**
     * 用户类别
     **/
    @SerializedName("user_type")
    private int mUserType;
    /**
     * Only the value 1 counts as admin in isAdmin, and setAdmin writes back 1 or 0. The copy
     * constructors go through these two, so a server level of 2 becomes 0 in the copy.
     */
    @SerializedName("admin_level")
    private int level;
    @SerializedName("sex")
    private int mSex;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("following")
    private int mFollowingCount;
    @SerializedName("follower")
    private int mFollowerCount;
    @SerializedName("is_active")
    private int mIsAcitve;
    /**
     * May hold a full URL or a path relative to the upload server; getFace resolves both.
     */
    @SerializedName("face")
    private String mFace;
    @SerializedName("mood")
    protected String mMood;
    @SerializedName("province")
    protected String mProvince;
    @SerializedName("city")
    protected String mCity;
    @SerializedName("location")
    protected String mLocation;
    @SerializedName("birthday")
    protected String mBirthday;
    @SerializedName("miniNum")
    protected int mWeiboCount;
    @SerializedName("colab")
    protected int mColabCount;
    @SerializedName("fav")
    protected int mFavCount;
    /**
     * 是否关注
     */
    @SerializedName("is_follow")
    protected String mIsFollowed;

    @SerializedName("zdybh")
    private String instructorCode;

    @SerializedName("zdy")
    private String instructorName;

    @SerializedName("bzrbh")
    private String headTeacherCode;

    @SerializedName("bzr")
    private String headTeacherName;

    /**
     * Not annotated, so Gson uses the name "mMd5Pwd". The code/password constructor fills it from
     * the plain password.
     */
    private String mMd5Pwd;
    /**
     * Holds the Organization resolved by setDefaultOrganization or getDefaultOrganization. Being
     * unannotated, it is written under its field name by toJsonString.
     */
    private Organization mDefaultOrg;

    public String getMd5Pwd() {
        return mMd5Pwd;
    }

    public void setMd5Pwd(String md5Pwd) {
        this.mMd5Pwd = md5Pwd;
    }

    /**
     * Short form for places that know only the id, display name and avatar; every other field
     * keeps its Java default.
     */
    public User(int id, String name, String face) {
        this.mId = id;
        this.mUserName = name;
        this.mFace = face;
    }

    public User(int id) {
        this.mId = id;
    }


    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    /**
     * True for the type codes listed in isStudent and isTeacher, false for every other code.
     */
    public boolean hasMoreSearchCategory() {
        return isStudent() || isTeacher();
    }


    // 空构造方法,用来进行格式化json对象的空属性初始化
    public User() {

    }

    /**
     * 复制构造函数
     *
     * @param user
     */
    public User(User user) {
        // Copies references rather than cloning, so both users share the same organization list
        // and Organization objects. Several values pass through getters that rewrite them, so the
        // copy can differ from the source as noted below.
        this.mId = user.getId();
        this.mUserName = user.getUserName();
        // getCity returns "" when the source province is "0", so the copy stores an empty city in
        // that case.
        this.mCity = user.getCity();
        this.mDefaultOrgId = user.getDefaultOrgId();
        this.mEmail = user.getEmail();
        // getFace returns a resolved URL (server path, jid-based URL or drawable reference), not
        // the raw field, so the copy holds that resolved form.
        this.mFace = user.getFace();
        this.mFollowerCount = user.getFollowerCount();
        this.mFollowingCount = user.getFollowingCount();
        this.mInited = user.getInited();
        this.mIsAcitve = user.getIsAcitve();
        // Goes through isAdmin and setAdmin, so level ends up as 1 or 0.
        this.setAdmin(user.isAdmin());
        this.mLocation = user.getLocation();
        this.mOrganizations = user.getOrganizations();
        this.mPhoneNumber = user.getPhoneNumber();
        this.mPassword = user.getPassword();
        this.mPinYin = user.getPinYin();
        this.mWeiboCount = user.getWeiboCount();
        // A province of "0" comes back from getProvince as "", so the copy stores "".
        this.mProvince = user.getProvince();
        this.mSex = user.getSex();
        this.mTrueName = user.getTrueName();
        // getMood turns null into "", so a copied mood is never null.
        mMood = user.getMood();
        mBirthday = user.getBirthday();
        mColabCount = user.getColabCount();
        mFavCount = user.getFavCount();
        mCode = user.getCode();
        mForbidden = user.getForbidden();
        // getDefaultOrganization may fill the source's mDefaultOrg with the official organization
        // as a side effect before it is copied.
        mDefaultOrg = user.getDefaultOrganization();
        // getIdentity trims surrounding spaces, so the copy holds the trimmed text.
        mIdentity = user.getIdentity();
        mUserType = user.getUserType();
        mCollege = user.getCollege();
        mSpecialty = user.getSpecialty();
        mGrade = user.getGrade();
        mClazz = user.getClazz();
        mEnrollmentTime = user.getEnrollmentTime();
        servingCount = user.getServingCount();
        classroomCount = user.getClassroomCount();
        groupCount = user.getGroupCount();
        weeCourseCount = user.getWeeCourseCount();
        gesturePwd = user.getGesturePwd();
        payPwd = user.getPayPwd();
        origin = user.getOrigin();
        instructorCode = user.getInstructorCode();
        instructorName = user.getInstructorName();
        headTeacherCode = user.getHeadTeacherCode();
        headTeacherName = user.getHeadTeacherName();
        token = user.getToken();
        // jid and isInBlacklist are read from the fields directly; isInBlacklist() would give a
        // boolean instead of the stored int.
        jid = user.jid;
        mIsFollowed = user.getIsFollowed();
        isInBlacklist = user.isInBlacklist;
        mMd5Pwd = user.getMd5Pwd();

    }

    /**
     * Used for code-and-password sign-in. The id stays 0, and the password is kept both as given
     * and as the hash from StringUtil.toMD5String.
     */
    public User(String code, String password) {
        mCode = code;
        mPassword = password;
        mMd5Pwd = StringUtil.toMD5String(password);
    }

    /**
     * When initInfo is true the whole object is decoded. When false, only "id", "username" and
     * "face" are read, and getInt or getString throws JSONException if any of them is missing.
     */
    public User(JSONObject jObj, boolean initInfo) throws JSONException {
        if (initInfo) {
            GsonBuilder builder = new GsonBuilder();
            // serializeNulls affects only output; decoding here behaves as with a default Gson.
            Gson gson = builder.serializeNulls().create();
            // Gson builds the temporary User with the no-arg constructor and fills fields by their
            // serialized names, so "uid" or "uname" in the payload also land in mId and mUserName.
            User user = gson.fromJson(jObj.toString(), User.class);
            // Must run before the copy so that mDefaultOrg and any corrected mDefaultOrgId are
            // carried into this instance.
            user.setDefaultOrganization();

            this.mId = user.getId();
            this.mUserName = user.getUserName();
            this.mCity = user.getCity();
            this.mDefaultOrgId = user.getDefaultOrgId();
            this.mEmail = user.getEmail();
            // As in the copy constructor, the resolved face URL is stored rather than the raw
            // value.
            this.mFace = user.getFace();
            this.mFollowerCount = user.getFollowerCount();
            this.mFollowingCount = user.getFollowingCount();
            this.mInited = user.getInited();
            this.mIsAcitve = user.getIsAcitve();
            this.setAdmin(user.isAdmin());
            this.mLocation = user.getLocation();
            this.mOrganizations = user.getOrganizations();
            this.mPhoneNumber = user.getPhoneNumber();
            this.mPassword = user.getPassword();
            this.mPinYin = user.getPinYin();
            this.mWeiboCount = user.getWeiboCount();
            this.mProvince = user.getProvince();
            this.mSex = user.getSex();
            this.mTrueName = user.getTrueName();
            this.mMood = user.getMood();
            this.mBirthday = user.getBirthday();
            this.mFavCount = user.getFavCount();
            this.mColabCount = user.getColabCount();
            this.mIdentity = user.getIdentity();
            this.mUserType = user.getUserType();
            this.mForbidden = user.getForbidden();
            this.mCollege = user.getCollege();
            this.mCode = user.getCode();
            this.mDefaultOrg = user.getDefaultOrganization();
            this.gesturePwd = user.getGesturePwd();
            this.payPwd = user.getPayPwd();
            this.origin = user.getOrigin();
            this.instructorCode = user.getInstructorCode();
            this.instructorName = user.getInstructorName();
            this.headTeacherCode = user.getHeadTeacherCode();
            this.headTeacherName = user.getHeadTeacherName();
            this.mSpecialty = user.getSpecialty();
            this.mGrade = user.getGrade();
            this.mClazz = user.getClazz();
            this.mEnrollmentTime = user.getEnrollmentTime();
            this.servingCount = user.getServingCount();
            this.classroomCount = user.getClassroomCount();
            this.groupCount = user.getGroupCount();
            this.weeCourseCount = user.getWeeCourseCount();
            this.token = user.getToken();
            this.jid = user.jid;
            this.isInBlacklist = user.isInBlacklist;
        } else {
            // Unlike the Gson path, only the exact key "id" is accepted here, not "uid".
            this.mId = jObj.getInt("id");
            this.mUserName = jObj.getString("username");
            this.mFace = jObj.getString("face");
        }

    }

    /**
     * Compares by id first; the code is checked only when the ids differ, and a null code on the
     * other user never matches. A MemberItem counts as equal when it is not a category row and its
     * employee has the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof User) {
            User u = (User) o;
            if (u.mId == mId) {
                return true;
            } else if (u.mCode != null && u.mCode.equals(mCode)) {
                return true;
            } else {
                return false;
            }
        } else if (o instanceof MemberItem) {
            MemberItem mi = (MemberItem) o;
            if (mi.isCategory()) {
                return false;
            } else return mi.getEmployee().getId() == mId;
        } else {
            return false;
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Any level other than 1, including 0, reads as not admin.
     */
    public boolean isAdmin() {
        return level == 1;
    }

    public void setAdmin(boolean admin) {
        this.level = admin ? 1 : 0;
    }

    public int getFollowingCount() {
        return mFollowingCount;
    }

    public void setFollowingCount(int followingCount) {
        mFollowingCount = followingCount;
    }

    public int getFollowerCount() {
        return mFollowerCount;
    }

    public int getWeiboCount() {
        return mWeiboCount;
    }

    public void setWeiboCount(int weiboCount) {
        mWeiboCount = weiboCount;
    }

    public void setFollowerCount(int followerCount) {
        mFollowerCount = followerCount;
    }

    public int getIsAcitve() {
        return mIsAcitve;
    }

    public void setIsAcitve(int isAcitve) {
        mIsAcitve = isAcitve;
    }

    /**
     * Tries the sources in order: the special "my computer" id, then mFace, then jid. Example:
     * mFace null and jid "abc@host" gives AppConfig.ORIGINAL_FACE_URL + "abc.jpg". The stripped
     * value is written back into jid, so later calls and copies see "abc".
     */
    public String getFace() {
        if (MY_COMPUTER_UID == mId) {
            return LoadImageUtil.PREFIX_DRAWABLE + "2131230838";
        }
        // A value that StringUtil.isUrl accepts is returned as is; anything else is treated as a
        // relative path and prefixed with the upload server URL.
        if (mFace != null) {
            if (StringUtil.isUrl(mFace)) {
                return mFace;
            } else {
                return AppConfig.SERVER_STORAGE_UPLOAD_URL + mFace;
            }
        } else if (jid == null) {
            return mFace;
        } else {
            // 去掉jid中@之后的域名部分
            int index = jid.indexOf("@");
            if (index >= 0) {
                jid = jid.substring(0, index);
            }
            return AppConfig.ORIGINAL_FACE_URL + jid + ".jpg";
        }
    }

    public void setFace(String face) {
        mFace = face;
    }

    /**
     * Returns "" in place of null, so callers can show it without a null check.
     */
    public String getMood() {
        if(mMood == null){
            return "";
        }
        return mMood;
    }

    public void setMood(String signature) {
        mMood = signature;
    }

    /**
     * "0" is treated as no province and shown as empty.
     */
    public String getProvince() {
        if ("0".equals(mProvince))
            return "";
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    /**
     * The "0" test is on the province field; a city is returned only when the province is not "0".
     */
    public String getCity() {
        if ("0".equals(mProvince))
            return "";
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getDefaultOrgId() {
        return mDefaultOrgId;
    }

    public void setDefaultOrgId(int defaultOrgId) {
        mDefaultOrgId = defaultOrgId;
    }

    public void setOrganizations(List<Organization> organizations) {
        mOrganizations = organizations;
    }

    public List<Organization> getOrganizations() {
        return mOrganizations;
    }

    public String getTrueName() {
        return mTrueName;
    }

    public void setTrueName(String trueName) {
        this.mTrueName = trueName;
    }

    public String getPinYin() {
        return mPinYin;
    }

    public void setPinYin(String pinYin) {
        this.mPinYin = pinYin;
    }

    public int getInited() {
        return mInited;
    }

    public void setInited(int inited) {
        this.mInited = inited;
    }

    public int getFavCount() {
        return mFavCount;
    }

    public void setFavCount(int favCount) {
        mFavCount = favCount;
    }

    public int getColabCount() {
        return mColabCount;
    }

    public void setColabCount(int colabCount) {
        mColabCount = colabCount;
    }

    public int getForbidden() {
        return mForbidden;
    }

    public void setForbidden(int forbidden) {
        this.mForbidden = forbidden;
    }

    /**
     * Type codes 2, 3, 4 and 7 are students. The default 0 is neither student nor teacher.
     */
    public boolean isStudent() {
        return mUserType == 2 || mUserType == 3 || mUserType == 4
                || mUserType == 7;
    }

    /**
     * Type codes 1 and 8 are teachers.
     */
    public boolean isTeacher() {
        return mUserType == 1 || mUserType == 8;
    }

    public boolean isOther() {
        return !isStudent() && !isTeacher();
    }

    /**
     * Types 5 and 6 are identified by their numeric id as text, for example id 42 gives "42".
     * Every other type uses mCode, which may be null.
     */
    public String getUserIdentityParam() {
        if (mUserType == 5 || mUserType == 6)
            return mId + "";
        return mCode;
    }

    public String getIsFollowed() {
        return mIsFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.mIsFollowed = isFollowed;
    }

    /**
     * With serializeNulls, null fields appear as JSON nulls. Annotated fields use their primary
     * key names, and unannotated ones use their field names, so the output can be read back by the
     * JSONObject constructor with initInfo true.
     */
    public String toJsonString() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.toJson(this);
    }

    /**
     * Worked case: default id 5 with organizations 3 and 7 finds no match, so mDefaultOrgId
     * becomes OFFICIAL_ORG_ID and the list is searched again for that id. When the id is 0 or the
     * list is null, only the id is reset and mDefaultOrg is left as it was.
     */
    public void setDefaultOrganization() {
        if (mDefaultOrgId == 0) {
            mDefaultOrgId = AppConfig.OFFICIAL_ORG_ID;
            return;
        }

        if (mOrganizations == null) {
            mDefaultOrgId = AppConfig.OFFICIAL_ORG_ID;
            return;
        }

        for (Organization org : mOrganizations) {
            if (org.getId() == mDefaultOrgId) {
                mDefaultOrg = org;
                break;
            }
        }

        // 找不到默认组织时退回到官方组织
        if (mDefaultOrg == null) {
            mDefaultOrgId = AppConfig.OFFICIAL_ORG_ID;
            for (Organization org : mOrganizations) {
                if (org.getId() == mDefaultOrgId) {
                    mDefaultOrg = org;
                    break;
                }
            }
        }
    }

    /**
     * Returns null whenever the organization list is null, even if mDefaultOrg was set directly.
     * Otherwise, when nothing is cached yet, it caches the official organization found in the
     * list, and mDefaultOrgId is left unchanged.
     */
    public Organization getDefaultOrganization() {
        if (mOrganizations == null) {
            return null;
        }

        if(mDefaultOrg == null) {
            for (Organization org : mOrganizations) {
                if (org.getId() == AppConfig.OFFICIAL_ORG_ID) {
                    mDefaultOrg = org;
                }
            }
        }


        return mDefaultOrg;
    }

    /**
     * Returns the cached field with no fallback lookup, unlike getDefaultOrganization.
     */
    public Organization getDefaultOrg() {
        return mDefaultOrg;
    }

    public void setDefaultOrg(Organization org) {
        mDefaultOrg = org;
    }

    /**
     * Trims the identity text read from "type" and passes null through.
     */
    public String getIdentity() {
        return mIdentity == null ? null : mIdentity.trim();
    }

    public void setIdentity(String identity) {
        mIdentity = identity;
    }

    public String getCollege() {
        return mCollege;
    }

    public void setCollege(String college) {
        this.mCollege = college;
    }

    public String getSpecialty() {
        return mSpecialty;
    }

    public void setSpecialty(String specialty) {
        this.mSpecialty = specialty;
    }

    public String getGrade() {
        return mGrade;
    }

    public void setGrade(String grade) {
        this.mGrade = grade;
    }

    public String getClazz() {
        return mClazz;
    }

    public void setClazz(String clazz) {
        this.mClazz = clazz;
    }

    public String getEnrollmentTime() {
        return mEnrollmentTime;
    }

    public int getServingCount() {
        return servingCount;
    }

    public void setServingCount(int servingCount) {
        this.servingCount = servingCount;
    }

    public int getClassroomCount() {
        return classroomCount;
    }

    public void setClassroomCount(int classroomCount) {
        this.classroomCount = classroomCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getWeeCourseCount() {
        return weeCourseCount;
    }

    public void setWeeCourseCount(int weeCourseCount) {
        this.weeCourseCount = weeCourseCount;
    }

    public void setEnrollmentTime(String enrollmentTime) {
        this.mEnrollmentTime = enrollmentTime;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    public String getInstructorCode() {
        return instructorCode;
    }

    public void setInstructorCode(String instructorCode) {
        this.instructorCode = instructorCode;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getHeadTeacherCode() {
        return headTeacherCode;
    }

    public void setHeadTeacherCode(String headTeacherCode) {
        this.headTeacherCode = headTeacherCode;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public void setHeadTeacherName(String headTeacherName) {
        this.headTeacherName = headTeacherName;
    }

    /**
     * Only the stored value 1 counts as blacklisted; setInBlacklist stores 1 or 0.
     */
    public boolean isInBlacklist() {
        return isInBlacklist == 1;
    }

    public void setInBlacklist(boolean inBlacklist) {
        isInBlacklist = inBlacklist ? 1 : 0;
    }

}
