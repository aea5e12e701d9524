/* Stand-in for the host framework: a module that adds bindings to the registry. */
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

    void configure(IoCBinder binder);
}
