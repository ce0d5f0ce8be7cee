// Stand-in for the OASIS WSN stub Subscribe (not served).
package org.oasis.wsn;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class Subscribe
{
    private Boolean useNotify;
    private EndpointReferenceType consumerReference;
    private TopicExpressionType topicExpression;

    public void setUseNotify(Boolean useNotify)
    {
        this.useNotify = useNotify;
    }

    public void setConsumerReference(EndpointReferenceType consumerReference)
    {
        this.consumerReference = consumerReference;
    }

    public EndpointReferenceType getConsumerReference()
    {
        return consumerReference;
    }

    public void setTopicExpression(TopicExpressionType topicExpression)
    {
        this.topicExpression = topicExpression;
    }

    public TopicExpressionType getTopicExpression()
    {
        return topicExpression;
    }
}
