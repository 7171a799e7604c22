/*
 * Abstract BaseDispatcher subtype that adds no members of its own.
 */
package app.dispatch;

public abstract class SimpleDispatcher extends BaseDispatcher {

}
