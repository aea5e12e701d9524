/* Stand-in for the survey platform: a profile's generator in an account. */
package pt.bratevex.comquest.business.api.interfaces;

public interface IProfileGeneratorAccount<T, D, B> {
}
