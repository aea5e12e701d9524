/* Stand-in for the host framework: creates the user object injected into stages. */
package pt.bratevex.dif.codegen.templates;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IInjectUserCreator {

    Object newUser(IDIFContext context);
}
