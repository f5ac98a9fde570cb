package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存组织通讯录（组织成员）的dao，按当前用户和组织分开保存
 */
public class ContactDao extends BaseSQLiteStorageDao {
    private static ContactDao contactDao = new ContactDao();

    public class Struct {
        public static final String TABLE_NAME = "t_contact";
        public static final String USER_ID = "uid";// 当前用户id
        public static final String ORG_ID = "org_id";// 组织id
        public static final String EMP_ID = "emp_id";// 成员id
        public static final String EMP_JSON = "emp_json";
    }

    private Gson gson = new Gson();

    private ContactDao() {
        super(Struct.TABLE_NAME);
    }

    public static ContactDao getInstance() {
        return contactDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.EMP_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.EMP_JSON, "TEXT"));
    }

    /**
     * 用服务器返回的通讯录替换该组织的缓存，只保存成员（不保存部门）
     */
    public synchronized void updateContactsCache(List<OrgStructNode> nodes, int uid, int orgId) {
        beginTransaction();
        try {
            delete(genWhere(Struct.USER_ID, Struct.ORG_ID), buildArgs(uid, orgId));
            for (OrgStructNode node : nodes) {
                if (node.isDepartment()) {
                    continue;
                }
                Employee emp = node.getEmployee();
                ContentValues cv = new ContentValues();
                cv.put(Struct.USER_ID, uid);
                cv.put(Struct.ORG_ID, orgId);
                cv.put(Struct.EMP_ID, emp.getId());
                cv.put(Struct.EMP_JSON, gson.toJson(emp));
                insert(cv);
            }
        } finally {
            endTransaction();
        }
    }

    public synchronized List<Employee> getEmployeeList(int uid, int orgId) {
        List<Employee> list = new ArrayList<Employee>();
        Cursor cursor = query(genWhere(Struct.USER_ID, Struct.ORG_ID), buildArgs(uid, orgId), COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.EMP_JSON)), Employee.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteOneEmp(int empId, int orgId) {
        delete(genWhere(Struct.EMP_ID, Struct.ORG_ID), buildArgs(empId, orgId));
    }
}
