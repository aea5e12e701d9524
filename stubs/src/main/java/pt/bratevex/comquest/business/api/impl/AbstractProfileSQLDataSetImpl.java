/* Stand-in for the survey platform: base of a profile's SQL data set. */
package pt.bratevex.comquest.business.api.impl;

public abstract class AbstractProfileSQLDataSetImpl {
}
