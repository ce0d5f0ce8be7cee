// Stand-in for the EPMS service's stub Parameters (K-Grid service stubs, not
// served): the workflow document and the delegated credential's reference.
package kgrid.epms.stubs.EPMSService;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.w3c.dom.Document;

public class Parameters
{
    private final Document workflow;
    private final EndpointReferenceType delegatedCredential;

    public Parameters(Document workflow, EndpointReferenceType delegatedCredential)
    {
        this.workflow = workflow;
        this.delegatedCredential = delegatedCredential;
    }

    public Document getWorkflow()
    {
        return workflow;
    }
}
