/*
 * Around advice that times each controller method carrying a Spring MVC mapping annotation and
 * logs its class, method name, arguments, outcome and duration at the level set in
 * MethodLogProperties. When tracing is disabled the call simply proceeds; otherwise the log line
 * is written in a finally block, so it appears whether the method returns or throws.
 */
package fr.ixvitix.toni.starter.rest.logging;

import fr.ixvitix.toni.starter.core.logging.autoconfigure.MethodLogProperties;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Trace chaque appel d'une méthode de contrôleur annotée par un mapping, y compris une méthode
 * héritée d'une interface (UserApi.read par exemple), au niveau fixé par {@link MethodLogProperties}.
 */
@Aspect
public class RestMethodLogAspect {

	private static final Logger LOG = LoggerFactory.getLogger(RestMethodLogAspect.class);

	@Autowired
	private MethodLogProperties methodLogProperties;

	/**
	 * Matches the execution of any method, whatever its name, return type or arguments, that
	 * carries one of the six mapping annotations.
	 */
	@Around("execution(@(org.springframework.web.bind.annotation.RequestMapping"
			+ " || org.springframework.web.bind.annotation.GetMapping"
			+ " || org.springframework.web.bind.annotation.PostMapping"
			+ " || org.springframework.web.bind.annotation.PutMapping"
			+ " || org.springframework.web.bind.annotation.PatchMapping"
			+ " || org.springframework.web.bind.annotation.DeleteMapping) * *(..))")
	public Object logRestMethod(ProceedingJoinPoint joinPoint) throws Throwable {
		if (!this.methodLogProperties.isEnabled()) {
			return joinPoint.proceed();
		}
		long start = System.currentTimeMillis();
		// Stays "en erreur" unless proceed returns, so a thrown exception is logged with that
		// outcome and then propagates unchanged.
		String outcome = "en erreur";
		try {
			Object result = joinPoint.proceed();
			outcome = "terminé";
			return result;
		} finally {
			// Uses the runtime target's simple class name, not the declaring interface, which is
			// why the test expects "RestTestApplication.carre[3]".
			LOG.atLevel(this.methodLogProperties.getLevel()).log("Appel REST {}.{}{} {} en {} ms",
					joinPoint.getTarget().getClass().getSimpleName(), joinPoint.getSignature().getName(),
					Arrays.toString(joinPoint.getArgs()), outcome, System.currentTimeMillis() - start);
		}
	}
}
