/*
 * Declares the services the reporting side needs from a user and privilege backend: resolving the
 * current user from a servlet request, mapping users to company and custom roles both ways, and
 * returning user, role, department and mail-user listings as JSON. It also registers toast
 * checkers and starts a check for a user, and authenticates credentials into a result whose
 * success() reports the outcome.
 */
package com.fr.base.fservice;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.CommonAuthentication;

import javax.servlet.http.HttpServletRequest;

public interface FServicePrivilegeProvider {
    
    
    public static final String XML_TAG_ROLE = "FServicePrivilege";
    
    public String[] getAllCompanyRole4Desinger() throws Exception;
    
    public long getCurrentUserID(HttpServletRequest httpRequest);
    
    // roles of from company
    public long[] getCompanyRolesByUserId(long userid);
    /**
     * Custom roles are looked up separately from company roles, and each kind has its own info
     * method by role id.
     */
    public long[] getCustomRolesByUserId(long userid);
    
    public long[] getUsersByCompanyRoleId(long roleid);
    public long[] getUsersByCustomRoleId(long roleid);
    
    public long getUserIdByName(String name);
    
    public JSONObject getUserInfoById(long userid);
    public JSONObject getCompanyRoleInfoById(long roleid);
    public JSONObject getCustomRoleInfoById(long roleid);
    
    public void addToastChecker(ToastChecker checker);
    
    public void startToastCheck(long userid);
    
    public JSONArray getAllRoles();
    
    public JSONArray getAllUsers(boolean withCompanyUsers);
    
    public JSONArray getAllDepart();
    
    /**
     * The parameter is a boxed Boolean, so implementations may receive null.
     */
    public JSONArray getAllMailUsers(Boolean borrowDBquerier);
    
    public boolean hasProcessTask(long userid);
    
    public boolean isReportEntryRequest(HttpServletRequest httpRequest);
    
    /**
     * 认证
     * @param authentication
     * @return 
     * @throws Exception
     */
    public AuthenticateResultProvider doAuthenticate(CommonAuthentication authentication) throws Exception;
}
