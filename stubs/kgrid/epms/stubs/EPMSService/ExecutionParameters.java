// Stand-in for the EPMS service's stub ExecutionParameters (K-Grid service
// stubs, not served): the execution plan of a submitted workflow.
package kgrid.epms.stubs.EPMSService;

public class ExecutionParameters
{
    private final Object executionPlanDoc;

    public ExecutionParameters(Object executionPlanDoc)
    {
        this.executionPlanDoc = executionPlanDoc;
    }

    public Object getExecutionPlanDoc()
    {
        return executionPlanDoc;
    }
}
