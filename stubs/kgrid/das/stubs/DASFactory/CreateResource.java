// Stand-in for the DAS factory's stub CreateResource (K-Grid service stubs, not served).
package kgrid.das.stubs.DASFactory;

public class CreateResource
{
}
