// Stand-in for the DAS service's stub ArrayOfString (K-Grid service stubs, not served).
package kgrid.das.stubs.DASService;

public class ArrayOfString
{
    private final String[] x;

    public ArrayOfString(String[] x)
    {
        this.x = x;
    }

    public String[] getX()
    {
        return x;
    }
}
