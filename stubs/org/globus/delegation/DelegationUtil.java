// Stand-in for the Globus delegation client (not served). Credential
// delegation is a sign-in service: this plain stand-in delegates nothing and
// hands back a reference to the delegation factory.
package org.globus.delegation;

import java.security.cert.X509Certificate;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.gsi.GlobusCredential;
import org.globus.wsrf.impl.security.descriptor.ClientSecurityDescriptor;
import org.globus.wsrf.utils.AddressingUtils;

public class DelegationUtil
{
    public static X509Certificate[] getCertificateChainRP(EndpointReferenceType epr, ClientSecurityDescriptor desc) throws Exception
    {
        return GlobusCredential.getDefaultCredential().getCertificateChain();
    }

    public static EndpointReferenceType delegate(String factoryUrl, GlobusCredential credential, X509Certificate certToSign,
            int lifetime, boolean fullDelegation, ClientSecurityDescriptor desc) throws Exception
    {
        // Delegates nothing, unlike Globus; returns the factory's own reference.
        return AddressingUtils.createEndpointReference(factoryUrl, null);
    }
}
