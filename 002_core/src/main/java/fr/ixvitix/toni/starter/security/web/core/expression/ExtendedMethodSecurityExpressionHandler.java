/*
 * Replaces the root object of method-security evaluation contexts with an
 * ExtendedMethodSecurityExpressionRoot that is set up like the default root.
 */
package fr.ixvitix.toni.starter.security.web.core.expression;

import java.util.function.Supplier;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;

/**
 * Évalue les expressions de sécurité des méthodes sur une {@link ExtendedMethodSecurityExpressionRoot},
 * ce qui rend hasAuthorityForPerimeter et hasRoleForPerimeter utilisables dans @PreAuthorize.
 */
public class ExtendedMethodSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler {

	@Override
	public EvaluationContext createEvaluationContext(Supplier<Authentication> authentication, MethodInvocation mi) {
		// The parent builds the context with its variables and a default root; only the root is
		// swapped, and the cast relies on the parent returning a StandardEvaluationContext.
		StandardEvaluationContext context = (StandardEvaluationContext) super.createEvaluationContext(authentication, mi);
		// authentication.get() resolves the supplier here, when the context is built.
		context.setRootObject(createSecurityExpressionRoot(authentication.get(), mi));
		return context;
	}

	@Override
	protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication,
			MethodInvocation invocation) {
		// Copies each setting the default root gets (target object, permission evaluator, trust
		// resolver, role hierarchy and role prefix) so hasRole and the other built-in checks
		// behave as before.
		ExtendedMethodSecurityExpressionRoot root = new ExtendedMethodSecurityExpressionRoot(authentication);
		root.setThis(invocation.getThis());
		root.setPermissionEvaluator(getPermissionEvaluator());
		root.setTrustResolver(getTrustResolver());
		root.setRoleHierarchy(getRoleHierarchy());
		root.setDefaultRolePrefix(getDefaultRolePrefix());
		return root;
	}
}
