/* Stand-in for the host framework: base of an application licence; the host does not validate licences. */
package pt.bratevex.dif.dem.objects;

public abstract class LicenseImpl implements ILicense {

    protected abstract String getSeed();
}
