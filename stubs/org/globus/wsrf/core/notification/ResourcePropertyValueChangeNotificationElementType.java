// Stand-in for Globus Java WS Core's notification element (not served).
package org.globus.wsrf.core.notification;

import org.oasis.wsrf.properties.ResourcePropertyValueChangeNotificationType;

public class ResourcePropertyValueChangeNotificationElementType
{
    private final ResourcePropertyValueChangeNotificationType notification;

    public ResourcePropertyValueChangeNotificationElementType(ResourcePropertyValueChangeNotificationType notification)
    {
        this.notification = notification;
    }

    public ResourcePropertyValueChangeNotificationType getResourcePropertyValueChangeNotification()
    {
        return notification;
    }
}
