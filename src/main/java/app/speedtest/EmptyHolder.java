/*
 * Public final class with no fields, constructors or methods.
 */
package app.speedtest;

public final class EmptyHolder {
}
