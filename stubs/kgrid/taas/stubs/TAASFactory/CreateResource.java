// Stand-in for the TAAS factory's stub CreateResource (K-Grid service stubs, not served).
package kgrid.taas.stubs.TAASFactory;

public class CreateResource
{
}
