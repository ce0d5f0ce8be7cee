// Stand-in for Globus Java WS Core's ClientSecurityDescriptor (not served):
// it only holds the settings the client gives it.
package org.globus.wsrf.impl.security.descriptor;

import org.globus.wsrf.impl.security.authorization.Authorization;

public class ClientSecurityDescriptor
{
    private Integer gsiTransport;
    private Authorization authz;

    public void setGSITransport(Integer gsiTransport)
    {
        this.gsiTransport = gsiTransport;
    }

    public void setAuthz(Authorization authz)
    {
        this.authz = authz;
    }
}
