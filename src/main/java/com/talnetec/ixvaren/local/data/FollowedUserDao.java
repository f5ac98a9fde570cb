package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存当前用户关注的人（选择私信成员等处使用）的dao，按当前用户分开保存
 */
public class FollowedUserDao extends BaseSQLiteStorageDao {
    private static FollowedUserDao followedUserDao = new FollowedUserDao();

    public class Struct {
        public static final String TABLE_NAME = "t_followed_user";
        public static final String USER_ID = "uid";// 当前用户id
        public static final String EMP_ID = "emp_id";// 关注的人的id
        public static final String EMP_JSON = "emp_json";
    }

    private Gson gson = new Gson();

    private FollowedUserDao() {
        super(Struct.TABLE_NAME);
    }

    public static FollowedUserDao getInstance() {
        return followedUserDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.EMP_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.EMP_JSON, "TEXT"));
    }

    private static int currentUid() {
        return App.getCurrentUser().getId();
    }

    /**
     * 用服务器返回的关注列表替换缓存，只保存成员（不保存分组）
     */
    public synchronized void updateFollowedUserCache(List<OrgStructNode> nodes) {
        beginTransaction();
        try {
            delete(genWhere(Struct.USER_ID), buildArgs(currentUid()));
            for (OrgStructNode node : nodes) {
                if (!node.isDepartment()) {
                    insertEmployee(node.getEmployee().getId(), gson.toJson(node.getEmployee()));
                }
            }
        } finally {
            endTransaction();
        }
    }

    public synchronized List<Employee> getEmployeeList() {
        List<Employee> list = new ArrayList<Employee>();
        Cursor cursor = query(genWhere(Struct.USER_ID), buildArgs(currentUid()), COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.EMP_JSON)), Employee.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 关注了一个用户后加入缓存
     */
    public synchronized void addFollowedUser(User user) {
        deleteFollowedUserByUId(user.getId());
        JsonObject emp = new JsonObject();
        emp.addProperty("id", user.getId());
        emp.addProperty("username", user.getUserName());
        emp.addProperty("face", user.getFace());
        emp.addProperty("sex", user.getSex());
        emp.addProperty("code", user.getCode());
        insertEmployee(user.getId(), emp.toString());
    }

    public synchronized void deleteFollowedUserByUId(int uid) {
        delete(genWhere(Struct.USER_ID, Struct.EMP_ID), buildArgs(currentUid(), uid));
    }

    private void insertEmployee(int empId, String json) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.USER_ID, currentUid());
        cv.put(Struct.EMP_ID, empId);
        cv.put(Struct.EMP_JSON, json);
        insert(cv);
    }
}
