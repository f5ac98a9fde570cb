/*
 * Immutable node set in the constructor: a department flag plus an employee.
 */
package com.talnetec.ixvaren.model;

/**
 * 组织结构（通讯录）中的一个节点：部门，或一名成员
 */
public class OrgStructNode extends BaseModel {
    private static final long serialVersionUID = 1L;

    private boolean isDepartment;
    private Employee employee;

    public OrgStructNode(boolean isDepartment, Employee employee) {
        this.isDepartment = isDepartment;
        this.employee = employee;
    }

    public boolean isDepartment() {
        return isDepartment;
    }

    public Employee getEmployee() {
        return employee;
    }
}
