package seltevo.billing.server;

import javax.servlet.http.HttpServletRequest;

/**
 * Subscriber login of the web cabinet: 0 when it succeeds.
 */
public interface ModuleAuth {
	int auth(HttpServletRequest request, String adminHash);
}
