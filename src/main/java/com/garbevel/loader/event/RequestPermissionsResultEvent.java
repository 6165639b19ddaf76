/*
 * Carries a permission request's code, the requested permission names and their grant results;
 * both arrays are stored as passed.
 */
package com.garbevel.loader.event;

public class RequestPermissionsResultEvent extends ActivityEvent {
    public int m_requestCode;
    public String[] m_permissions;
    public int[] m_grantResults;

    public RequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.m_requestCode = requestCode;
        this.m_permissions = permissions;
        this.m_grantResults = grantResults;
    }
}
