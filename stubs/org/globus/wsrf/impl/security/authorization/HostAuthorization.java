// Stand-in for Globus Java WS Core's HostAuthorization (not served): a
// plain marker, since the services stand-ins run in this process.
package org.globus.wsrf.impl.security.authorization;

public class HostAuthorization implements Authorization
{
    private static final HostAuthorization INSTANCE = new HostAuthorization();

    public static HostAuthorization getInstance()
    {
        return INSTANCE;
    }
}
