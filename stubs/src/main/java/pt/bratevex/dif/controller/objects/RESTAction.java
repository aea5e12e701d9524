/* Stand-in for the host framework: the REST action of a request (its HTTP method). */
package pt.bratevex.dif.controller.objects;

public enum RESTAction {
    GET, POST, PUT, DELETE
}
