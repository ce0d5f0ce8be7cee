// Stand-in for the EPMS factory's stub CreateResource (K-Grid service stubs, not served).
package kgrid.epms.stubs.EPMSFactory;

public class CreateResource
{
}
