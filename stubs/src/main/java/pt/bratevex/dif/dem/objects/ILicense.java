/* Stand-in for the host framework: an application licence. */
package pt.bratevex.dif.dem.objects;

public interface ILicense {
}
