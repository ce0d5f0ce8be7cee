// Stand-in for the RAEMS factory's stub CreateResource (K-Grid service stubs, not served).
package kgrid.raems.stubs.RAEMSFactory;

public class CreateResource
{
}
