/*
 * Decides whether the running app counts as a development build by reading its own package
 * signatures through PackageManager, and caches the answer in a static field. No signatures, a
 * signature matching a fixed hash, or a certificate whose subject equals the debug DN yields true;
 * anything else yields false.
 */
package com.taldarix.applab.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ConfigurationUtils
{
    private static final X500Principal DEBUG_DN = new X500Principal( "CN=Android Debug,O=Android,C=US" );
    /**
     * Null means not yet computed; afterwards it holds the answer for every later call, whatever
     * Context is passed.
     */
    private static Boolean _isDevelopmentBuild = null;

    /**
     * Returns true if the app has no signatures or is signed with a debug certificate.
     * The result is cached after the first call.
     */
    public static boolean isDevelopmentBuild(Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Filled because GET_SIGNATURES was requested above.
                Signature signatures[] = packageInfo.signatures;

                if ( signatures == null || signatures.length == 0 ) {
                    _isDevelopmentBuild = true;
                }
                else {
                    for (Signature signature : signatures) {
                        // The cheap hash check runs first, so the certificate is parsed only when
                        // the hash differs.
                        int hashCode = signature.hashCode();
                        // Known hash code of the debug signature.
                        if (hashCode == 348984625) {
                            // Assigning inside the return caches true and stops at the first
                            // matching signature.
                            return _isDevelopmentBuild = true;
                        } else {
                            // Otherwise compare the certificate's subject DN with the debug DN.
                            try {
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                // The signature bytes are parsed as an X.509 certificate; if they
                                // cannot be parsed, this signature is skipped.
                                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                                if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                                    return _isDevelopmentBuild = true;
                                }
                            } catch (CertificateException e) {
                                // Keep processing
                            }
                        }
                    }

                    // Reached only when every signature failed both checks.
                    _isDevelopmentBuild = false;
                }
            }
            catch ( PackageManager.NameNotFoundException e ) {
                // Failing to look up the app's own package is treated as a non-development build.
                _isDevelopmentBuild = false;
            }
        }
        // Safe to unbox because every path above assigns the field before reaching here.
        return _isDevelopmentBuild;
    }

}
