/*
 * Holds one employee record, built by Gson through the SerializedName mappings, copied from a
 * User, or read field by field from an org.json object. unamePy holds "|"-separated pinyin
 * segments. isMatched searches those segments, and getCategoryString takes the first letter of the
 * second segment as the list group. When unamePy is empty or "||", both the JSON constructor and
 * getCategoryString fill it with the name repeated three times. Equality depends on uid alone, and
 * getUserface turns a stored relative face path into a full address.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Maps JSON key "id"; equals compares this field and nothing else.
     */
    @SerializedName("id")
    private int uid;
    @SerializedName("username")
    private String uname;
    /**
     * Segments split on "|"; isMatched scans all of them, getCategoryString reads the second one.
     */
    @SerializedName("py")
    private String unamePy;
    private String face;
    private String mobile;
    private int sex;
    private String email;
    @SerializedName("code")
    private String code;
    private String origin;

    public String getUnamePy() {
        return unamePy;
    }

    public void setUnamePy(String unamePy) {
        this.unamePy = unamePy;
    }

    private int companyId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    @SerializedName("is_sign_in")
    private int signStatus;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus){
        this.signStatus = signStatus;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setFace(String face) {
        this.face = face;
    }

    private int dept_id;
    private String dept_name;
    private boolean isSelected;

    public Employee() {
        super();
    }

    public Employee(int id) {
        this.uid = id;
    }

    /**
     * A null code falls back to the user's own code, while a non-null argument overrides it.
     */
    public Employee(User user, String code) {
        this.uid = user.getId();
        this.uname = user.getUserName();
        this.unamePy = user.getPinYin();
        this.face = user.getFace();
        this.mobile = user.getPhoneNumber();
        this.sex = user.getSex();
        this.email = user.getEmail();

        if (code == null) {
            this.code = user.getCode();
        } else {
            this.code = code;
        }

        this.origin = user.getOrigin();
    }

    /**
     * getString and getInt throw JSONException when a key is absent. org.json reports a JSON null
     * through getString as the text "null", so sex, company_id and dept_id become -1, 0 and 0
     * instead of failing in getInt.
     */
    public Employee(JSONObject json) throws JSONException {
        uid = json.getInt("id");
        code = json.getString("code");
        uname = json.getString("username");
        email = json.getString("email");

        if (json.getString("sex") == null || json.getString("sex").equals("null")) {
            sex = -1;
        } else {
            sex = json.getInt("sex");
        }
        unamePy = json.getString("py");
        // Name "Ann" with empty pinyin gives "Ann|Ann|Ann", so search and grouping still have text
        // to work on.
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||")) {
            unamePy = uname + "|" + uname + "|" + uname;
        }
        mobile = json.getString("mobile");
        face = json.getString("face");
        if (json.getString("company_id") == null || json.getString("company_id").equals("null")) {
            companyId = 0;
        } else {
            companyId = json.getInt("company_id");
        }
        if (json.getString("dept_id") == null || json.getString("dept_id").equals("null")) {
            dept_id = 0;
        } else {
            dept_id = json.getInt("dept_id");
        }
        dept_name = json.getString("dept_name");
    }

    public int getId() {
        return uid;
    }

    public void setId(int id) {
        this.uid = id;
    }

    public String getName() {
        return uname;
    }

    public void setName(String name) {
        this.uname = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getDeptId() {
        return dept_id;
    }

    public void setDeptId(int dept_id) {
        this.dept_id = dept_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDeptName() {
        return dept_name;
    }

    public void setDeptName(String dept_name) {
        this.dept_name = dept_name;
    }

    /**
     * Returns true as soon as any non-empty segment contains searchKey as a case-sensitive
     * substring. For example, "zs|zhang|z" with key "han" matches the second segment. A null
     * unamePy never matches.
     */
    public boolean isMatched(String searchKey) {
        if (unamePy == null) {
            return false;
        }
        // split takes a regex, so the pipe must be escaped.
        String[] pinyinSet = unamePy.split("\\|");
        for (String pinyin : pinyinSet) {
            if (!StringUtil.isEmpty(pinyin)) {
                if (pinyin.indexOf(searchKey) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获得该用户在列表中所属分类的名字：取 unamePy 按 "|" 切分后第二段的首字母（大写）
     */
    public String getCategoryString() {
        // Any id of zero or below is grouped under the fixed label before pinyin is looked at.
        if (uid <= 0) {
            return "未";
        }
        // Besides returning "#", this writes the name-based fallback into unamePy, so later
        // isMatched calls search the name.
        if (StringUtil.isEmpty(unamePy) || unamePy.equals("||")) {
            unamePy = uname + "|" + uname + "|" + uname;
            return "#";
        }
        String[] pinyins = unamePy.split("\\|");
        if (pinyins.length > 1) {
            String category = pinyins[1];
            // For example, "zs|zhang|z" gives "Z". An empty second segment gives
            // "#".
            if (category.length() > 0) {
                return category.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }
        return "#";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Two employees with the same uid are equal whatever their other fields, so list lookups such
     * as contains or remove find an employee by id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Employee) {
            Employee another = (Employee) o;
            if (another.uid == uid) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return uname;
    }

    /**
     * 将头像地址转换为：[[服务器图片服务地址]] + face；
     * 已是完整地址或 drawable 资源时原样返回，face 为空时返回 ''
     */
    public String getUserface() {
        if (face == null) {
            return "";
        }

        if (face.startsWith(LoadImageUtil.PREFIX_DRAWABLE)) {
            return face;
        }

        if (StringUtil.isUrl(face)) {
            return face;
        }

        // Plain concatenation: no slash is inserted between the base and the stored path.
        return AppConfig.SERVER_STORAGE_UPLOAD_URL + face;
    }
}
