/*
 * Method-security expression root that adds perimeter-aware checks to Spring's standard
 * expressions. When the principal implements UserDetailsWithPerimeters, the check is passed to it
 * with the authority, or the prefixed role, and the perimeter. Otherwise it falls back to plain
 * hasAuthority or hasRole and ignores the perimeter. It also holds the filter object, return
 * object and target that method-security evaluation sets on the root. It keeps its own copy of the
 * role prefix, so setDefaultRolePrefix must run before hasRoleForPerimeter.
 */
package fr.ixvitix.toni.starter.security.web.core.expression;

import fr.ixvitix.toni.starter.security.web.core.model.UserDetailsWithPerimeters;

import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;

public class ExtendedMethodSecurityExpressionRoot extends SecurityExpressionRoot
        implements MethodSecurityExpressionOperations {

    private Object filterObject;
    private Object returnObject;
    private Object target;
    private String rolePrefix;

    public ExtendedMethodSecurityExpressionRoot(final Authentication authentication) {
    	super(authentication);
	}

	/**
	 * Keeps a local copy so hasRoleForPerimeter can prefix roles the same way hasRole does; until
	 * this is called the copy is null.
	 */
	@Override
	public void setDefaultRolePrefix(String defaultRolePrefix) {
		super.setDefaultRolePrefix(defaultRolePrefix);
		this.rolePrefix = defaultRolePrefix;
	}

	public String getDefaultRolePrefix() {
		return this.rolePrefix;
	}

    /**
     * Permet de spécifier si le current user dispose d'une authorisation sur le périmètre donné
     */
    public boolean hasAuthorityForPerimeter(final String authority, final String perimeter) {
        // A principal without perimeters ignores the perimeter argument entirely.
        return getPrincipal() instanceof UserDetailsWithPerimeters
                ? ((UserDetailsWithPerimeters) getPrincipal()).hasAuthorityForPerimeter(authority, perimeter)
                : hasAuthority(authority);
    }

    /**
     * With prefix "ROLE_" and role "ADMIN", a perimeter-aware principal is asked about authority
     * "ROLE_ADMIN"; with a null prefix the string becomes "nullADMIN".
     */
    public boolean hasRoleForPerimeter(final String role, final String perimeter) {
        return getPrincipal() instanceof UserDetailsWithPerimeters
                ? ((UserDetailsWithPerimeters) getPrincipal())
                        .hasAuthorityForPerimeter(getDefaultRolePrefix() + role, perimeter)
                : hasRole(role);
    }

    @Override
    public void setFilterObject(final Object filterObject) {
        this.filterObject = filterObject;
    }

    @Override
    public Object getFilterObject() {
        return this.filterObject;
    }

    @Override
    public void setReturnObject(final Object returnObject) {
        this.returnObject = returnObject;
    }

    @Override
    public Object getReturnObject() {
        return this.returnObject;
    }

    /**
     * Package-private, so only code in this package can set the target that getThis returns.
     */
    void setThis(final Object target) {
        this.target = target;
    }

    @Override
    public Object getThis() {
        return target;
    }
}
