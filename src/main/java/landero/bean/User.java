/*
 * An empty class that declares no fields, constructors or methods.
 */
package landero.bean;

public class User {
}
