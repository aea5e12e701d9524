/*
 * Registers the pt.bratevex.mailnet.entities package as a meta-model package;
 * DefaultEntitiesModule binds this registrator as a singleton.
 */
package pt.bratevex.mailnet.ioc;

import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;

public class EntityRegistrator implements IEntityRegistration {

	public void registerEntitys(IDEMRegistrator registrator) {
		registrator.registerMetaModelPackage("pt.bratevex.mailnet.entities");
	}

}
