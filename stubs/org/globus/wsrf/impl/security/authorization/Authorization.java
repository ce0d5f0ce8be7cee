// Stand-in for Globus Java WS Core's Authorization (not served).
package org.globus.wsrf.impl.security.authorization;

public interface Authorization
{
}
