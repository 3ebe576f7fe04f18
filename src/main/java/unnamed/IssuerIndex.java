/*
 * Single-method contract: each implementation decides how an issuer is matched, and callers must
 * handle a null result.
 */
package unnamed;

import java.security.cert.X509Certificate;

/**
 * Finds the certificate that issued a given certificate, or null when none is known.
 */
public interface IssuerIndex {
    X509Certificate findIssuerCertificate(X509Certificate certificate);
}
