// Stand-in for the OASIS WSRF stub ResourcePropertyValueChangeNotificationType
// (not served): the new value of a resource property, as message elements.
package org.oasis.wsrf.properties;

import org.apache.axis.message.MessageElement;

public class ResourcePropertyValueChangeNotificationType
{
    private final NewValue newValue;

    public ResourcePropertyValueChangeNotificationType(MessageElement[] any)
    {
        newValue = new NewValue(any);
    }

    public NewValue getNewValue()
    {
        return newValue;
    }

    public static class NewValue
    {
        private final MessageElement[] any;

        NewValue(MessageElement[] any)
        {
            this.any = any;
        }

        public MessageElement[] get_any()
        {
            return any;
        }
    }
}
