/*
 * Indexes certificates by subject name so that the issuer of a certificate can be found by its
 * issuer name and then confirmed by a signature check. The constructor groups the given
 * certificates by subject, and findIssuerCertificate tries the candidates for one name in
 * insertion order. Equality and hashing depend only on that grouped map.
 */
package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateChainIndex implements IssuerIndex {
    /**
     * Several certificates may share one subject, so each name maps to an insertion-ordered set of
     * candidates.
     */
    public final Map<X500Principal, Set<X509Certificate>> subjectsToCertificates = new LinkedHashMap<>();

    public CertificateChainIndex(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subject = certificate.getSubjectX500Principal();
            Set<X509Certificate> subjectCertificates = subjectsToCertificates.get(subject);
            if (subjectCertificates == null) {
                subjectCertificates = new LinkedHashSet<>(1);
                subjectsToCertificates.put(subject, subjectCertificates);
            }
            // An equal certificate given twice is kept once, because the set ignores duplicates.
            subjectCertificates.add(certificate);
        }
    }

    /**
     * Returns the first certificate whose subject equals the given certificate's issuer name and
     * whose public key verifies its signature, or null when no name matches or no key verifies.
     */
    @Override
    public X509Certificate findIssuerCertificate(X509Certificate certificate) {
        X500Principal issuer = certificate.getIssuerX500Principal();
        Set<X509Certificate> issuerCertificates = subjectsToCertificates.get(issuer);
        if (issuerCertificates == null) {
            return null;
        }
        for (X509Certificate issuerCertificate : issuerCertificates) {
            PublicKey issuerPublicKey = issuerCertificate.getPublicKey();
            try {
                // Any verify failure is swallowed so the next certificate with the same subject
                // name gets tried.
                certificate.verify(issuerPublicKey);
                return issuerCertificate;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Two indexes are equal when they map the same subject names to equal certificate sets.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof CertificateChainIndex) {
            return ((CertificateChainIndex) o).subjectsToCertificates.equals(subjectsToCertificates);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return subjectsToCertificates.hashCode();
    }
}
