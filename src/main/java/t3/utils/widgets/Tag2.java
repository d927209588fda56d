/*
 * Declares no members, so implementing it adds no methods or behaviour.
 */
package t3.utils.widgets;

public interface Tag2 {

}
