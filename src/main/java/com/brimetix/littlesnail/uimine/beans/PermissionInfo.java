/*
 * One row of the permissions screen. The constructor sets every field, and only the grant state
 * can change afterwards.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 系统权限页的一行：权限名称、备注、权限和授权状态（PackageManager.PERMISSION_*）
 */
public class PermissionInfo {

    private String name;
    /**
     * Stored by the constructor, but this class has no getter for it.
     */
    private String remark;
    private String permission;
    /**
     * Holds PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). The setter lets a row
     * be updated after the permission is checked again.
     */
    private int permissionState;

    public PermissionInfo(String name, String remark, String permission, int permissionState) {
        this.name = name;
        this.remark = remark;
        this.permission = permission;
        this.permissionState = permissionState;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public int getPermissionState() {
        return permissionState;
    }

    public void setPermissionState(int permissionState) {
        this.permissionState = permissionState;
    }
}
