/*
 * Models one row of a member list, which is either a category heading holding only a name or an
 * employee entry holding an Employee and a selection flag. The String constructor is the only one
 * that marks an item as a heading. equals compares headings by name and entries by employee. It
 * also matches a User whose id equals the entry's employee id.
 */
package com.talnetec.ixvaren.ui.model;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.User;

public class MemberItem extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String categoryName;
    private boolean isCategory;

    private Employee employee;
    /**
     * Selection state of this row; it starts false and changes only through setSelected.
     */
    private boolean isSelected = false;

    public MemberItem() {

    }

    public MemberItem(Employee employee) {
        this.employee = employee;
    }

    public MemberItem(String categoryName) {
        this.categoryName = categoryName;
        this.isCategory = true;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void setCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MemberItem) {
            MemberItem memberItem = (MemberItem) o;
            // A heading compared with an entry falls through to the final return false, so the two
            // kinds never compare equal.
            if (this.isCategory && memberItem.isCategory) {
                return this.getCategoryName().equals(memberItem.getCategoryName());
            } else if (!this.isCategory && !memberItem.isCategory) {
                return this.getEmployee().equals(memberItem.getEmployee());
            }
        } else if (o instanceof User) {
            User user = (User) o;
            return !this.isCategory && user.getId() == this.getEmployee().getId() ? true : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isCategory) {
            return categoryName == null ? 0 : categoryName.hashCode();
        }
        // Entries hash to their employee's id, so employee id 42 gives 42; an entry with no
        // employee hashes to 0.
        return employee == null ? 0 : employee.getId();
    }
}
